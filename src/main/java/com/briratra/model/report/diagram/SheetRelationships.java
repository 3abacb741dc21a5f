/*
 * Maintains the relationships part of one report sheet, which links the sheet to its drawing. The
 * sheet path is fixed at construction, and DiagramContent derives the part's path from it.
 */
package com.briratra.model.report.diagram;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.report.DiagramContent;

import java.io.IOException;

public class SheetRelationships extends RelationshipsBase {

    private final String sheetReportPath;

    public SheetRelationships(String sheetReportPath) {
        this.sheetReportPath = sheetReportPath;
    }

    private void addDrawingRelationshipForSheet(XlsxContent content, String path, int drawingId) throws IOException, XlsxException {
        String relationshipType = DiagramContent.DrawingRelationshipType;
        // The target is relative to the sheet's folder, e.g. drawingId 2 gives
        // "../drawings/drawing2.xml"; the entry index is always 1, so the id is "rId1".
        String target = "../drawings/drawing" + drawingId + ".xml";
        addRelationship(content, path, relationshipType, 1, target);
    }

    private String getDrawingRelationshipsForReportSheetPath() {
        return DiagramContent.getDrawingRelationshipsPathForSheet(sheetReportPath);
    }

    public void addDrawingRelationshipsForReportSheet(XlsxContent content, int drawingId) throws IOException, XlsxException {
        String path = getDrawingRelationshipsForReportSheetPath();
        // The part must exist before the relationship is appended, because addRelationship does
        // nothing when the part is missing.
        addNewRelationshipsToPath(content, path);
        addDrawingRelationshipForSheet(content, path, drawingId);
    }

    /**
     * Drops the whole relationships part for the sheet, not only the drawing entry.
     */
    public void removeDrawingRelationshipsForReportSheet(XlsxContent content) {
        content.removeItem(getDrawingRelationshipsForReportSheetPath());
    }

}
