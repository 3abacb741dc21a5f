/*
 * Adds or removes a pie-chart diagram for one report sheet inside the xlsx package held in
 * XlsxContent. The constructor fixes a drawing id and a chart id once. It reuses the ids of a
 * drawing already linked to the sheet, or else takes the first free slot for each. createDiagram
 * then registers content types, writes the chart part, the sheet's relationships part and the
 * drawing part under those ids, and removeDiagram deletes the same three parts. Because the ids
 * are chosen at construction, package changes made afterwards are not reflected in them.
 */
package com.briratra.model.report.diagram;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.XlsxContentTypes;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.report.DiagramContent;
import com.briratra.model.report.ReportSheet;
import com.briratra.model.report.diagram.chart.ChartCreator;
import com.briratra.model.report.diagram.chart.ChartValues;
import com.briratra.model.report.diagram.drawing.DrawingCreator;

import java.io.IOException;

public class DiagramCreator {

    /**
     * Name handed to DrawingCreator for the drawing it builds.
     */
    private static final String DiagramName = "diagram1";
    /**
     * Ids are searched from MinId up to, but not including, MaxId; if every id from 1 to 99 is
     * taken or matches nothing, the loops stop with the id at 100.
     */
    private static final int MinId = 1;
    private static final int MaxId = 100;
    private final XlsxContent content;
    private final XlsxContentTypes contentTypes;
    private int drawingId = MinId;
    private int chartId = MinId;
    private ChartCreator chartCreator;
    private DrawingCreator drawingCreator;
    private SheetRelationships sheetRelationships;

    public DiagramCreator(XlsxContent content, XlsxContentTypes contentTypes,
                          ReportSheet reportSheet, String language) {
        this.content = content;
        this.contentTypes = contentTypes;
        chartCreator = new ChartCreator(reportSheet.getName(), language);
        drawingCreator = new DrawingCreator(DiagramName);
        sheetRelationships = new SheetRelationships(reportSheet.getPath());
        retrieveIdsForDiagram(reportSheet.getPath());
    }

    private void addContentType(XlsxContentTypes types) {
        types.addDiagramContentType(drawingId, chartId);
    }

    /**
     * Probes chart paths in order and keeps the first id with no existing item, e.g. with chart
     * parts for ids 1 and 2 present, chartId ends at 3.
     */
    private void getFirstAvailableIdForChart() {
        chartId = MinId;
        while (chartId < MaxId) {
            String fileName = DiagramContent.getChartPathById(chartId);
            if (!content.isItemExists(fileName)) {
                return;
            }
            chartId++;
        }
    }

    private void getFirstAvailableIdForDrawing() {
        drawingId = MinId;
        while (drawingId < MaxId) {
            String fileName = DiagramContent.getDrawingPathById(drawingId);
            if (!content.isItemExists(fileName)) {
                return;
            }
            drawingId++;
        }
    }

    /**
     * Maps an existing chart path back to its id by regenerating each candidate path and comparing
     * strings.
     */
    private void getIdForChartByPath(String chartPath) {
        chartId = MinId;
        while (chartId < MaxId) {
            String fileName = DiagramContent.getChartPathById(chartId);
            if (fileName.equals(chartPath)) {
                return;
            }
            chartId++;
        }
    }

    /**
     * Same reverse lookup as for charts, applied to drawing paths.
     */
    private void getIdForDrawingByPath(String path) {
        drawingId = MinId;
        while (drawingId < MaxId) {
            String fileName = DiagramContent.getDrawingPathById(drawingId);
            if (fileName.equals(path)) {
                return;
            }
            drawingId++;
        }
    }

    /**
     * The drawing is resolved first because the chart lookup is keyed by the drawing path; when
     * the sheet has no drawing, that null path is passed on, and a null chart path falls back to
     * the first free chart id.
     */
    private void retrieveIdsForDiagram(String sheetReportPath) {
        DiagramContent content = new DiagramContent(this.content);
        String drawingPath = content.getDrawingForSheet(sheetReportPath);
        if (drawingPath == null) {
            getFirstAvailableIdForDrawing();
        } else {
            getIdForDrawingByPath(drawingPath);
        }
        String chartPath = content.getChartPathForDrawing(drawingPath);
        if (chartPath == null) {
            getFirstAvailableIdForChart();
        } else {
            getIdForChartByPath(chartPath);
        }
    }

    /**
     * Content types are registered before any part is written; the chart is stored before the
     * drawing that refers to it, using the ids fixed by the constructor.
     */
    public void createDiagram(ChartValues categoriesValues,
                              ChartValues numericValues) throws IOException, XlsxException {
        addContentType(contentTypes);
        chartCreator.addChart(content, chartId, categoriesValues, numericValues);
        sheetRelationships.addDrawingRelationshipsForReportSheet(content, drawingId);
        drawingCreator.addDrawing(content, drawingId, chartId);
    }

    /**
     * Deletes the parts at the ids chosen at construction, so it targets the diagram found for
     * this sheet or, if none existed, the slots that were free then.
     */
    public void removeDiagram() {
        chartCreator.removeChart(content, chartId);
        sheetRelationships.removeDrawingRelationshipsForReportSheet(content);
        drawingCreator.removeDrawing(content, drawingId);
    }

}
