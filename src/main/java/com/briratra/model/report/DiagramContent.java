/*
 * Builds part paths for charts, drawings and their relationship files inside an xlsx package. It
 * also follows relationship files from a sheet to its drawing and from a drawing to its chart.
 * Each lookup computes a .rels path, checks that the part exists, reads the target by relationship
 * type, and re-roots the target's file name under the known folder. Missing input, a missing .rels
 * part, an absent relationship or a read error all yield null.
 */
package com.briratra.model.report;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.XlsxUtil;
import com.briratra.model.data.xlsx.sheet.XlsxContent;

import java.io.IOException;

public class DiagramContent {
    public static final String ChartFolder = "xl/charts/";
    public static final String DrawingsFolder = "xl/drawings/";

    public static final String ChartRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart";
    public static final String DrawingRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing";

    private final XlsxContent content;

    public DiagramContent(XlsxContent content) {
        this.content = content;
    }

    /**
     * For example, 3 gives "xl/charts/chart3.xml".
     */
    public static String getChartPathById(int chartNumber) {
        return ChartFolder + "chart" + chartNumber + ".xml";
    }

    public static String getDrawingPathById(int drawingNumber) {
        return DrawingsFolder + "drawing" + drawingNumber + ".xml";
    }

    /**
     * Expects a bare file name, so "drawing1.xml" gives "xl/drawings/_rels/drawing1.xml.rels".
     */
    public static String getDrawingRelationshipsPath(String drawingFileName) {
        return DrawingsFolder + "_rels/" + drawingFileName + ".rels";
    }

    /**
     * Follows the package convention that a part's relationships live in a _rels folder beside it,
     * named after the part plus ".rels".
     */
    public static String getDrawingRelationshipsPathForSheet(String sheetPath) {
        return "xl/worksheets/_rels/" + XlsxUtil.getFileName(sheetPath) + ".rels";
    }

    /**
     * Returns null rather than throwing in every failure case, so callers only need a null check.
     */
    public String getChartPathForDrawing(String drawingPath) {
        if(drawingPath == null) return null;

        String drawingRelationshipsPath = getRelationshipsPathForDrawing(drawingPath);

        if(!content.isItemExists(drawingRelationshipsPath)) return null;

        try {
            String chartPath = content.getRelationsByFullPath(drawingRelationshipsPath)
                    .getRelationshipValueByType(ChartRelationshipType);

            // The drawing has relationships but none of chart type.
            if(chartPath == null) return null;

            // The relationship target may be relative to the drawing. Only the file name from
            // XlsxUtil.getFileName is kept, and it is placed under ChartFolder.
            return ChartFolder + XlsxUtil.getFileName(chartPath);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same resolution steps as getChartPathForDrawing, but reads the sheet's .rels
     * part and the drawing relationship type.
     */
    public String getDrawingForSheet(String sheetPath) {
        if(sheetPath == null) return null;

        String drawingRelationshipsPath = getDrawingRelationshipsPathForSheet(sheetPath);

        if(!content.isItemExists(drawingRelationshipsPath)) return null;

        try {
            String drawingPath = content.getRelationsByFullPath(drawingRelationshipsPath)
                    .getRelationshipValueByType(DrawingRelationshipType);

            if(drawingPath == null) return null;

            return DrawingsFolder + XlsxUtil.getFileName(drawingPath);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getRelationshipsPathForDrawing(String drawingPath) {
        String drawingName = XlsxUtil.getFileName(drawingPath);

        return getDrawingRelationshipsPath(drawingName);
    }
}
