/*
 * Writes or deletes the chart part for a given chart id at the path DiagramContent derives from
 * that id. Each add builds the chart XML with a new ChartContentCreator from the sheet name and
 * language given at construction.
 */
package com.briratra.model.report.diagram.chart;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.report.DiagramContent;

import java.io.IOException;

public class ChartCreator {

    private final String sheetReportName;
    private final String language;

    public ChartCreator(String sheetReportName, String language) {
        this.sheetReportName = sheetReportName;
        this.language = language;
    }

    private String getChartPath(int chartId) {
        return DiagramContent.getChartPathById(chartId);
    }

    /**
     * The XML text is stored under the chart path for chartId, so the id chosen by the caller
     * decides which part is written.
     */
    public void addChart(XlsxContent content, int chartId, ChartValues categoriesValues,
                         ChartValues numericValues) throws IOException, XlsxException {
        String path = getChartPath(chartId);
        String chartContent = new ChartContentCreator(sheetReportName, language).create(categoriesValues, numericValues);
        content.addItem(chartContent, path);
    }

    /**
     * Deletes only the chart part; relationships and the drawing are handled elsewhere.
     */
    public void removeChart(XlsxContent content, int chartId) {
        content.removeItem(getChartPath(chartId));
    }

}
