/*
 * Describes one chart series: a single-column cell range on the report sheet, plus the display
 * strings cached inside the chart. The range feeds the chart's c:f formula, and the strings become
 * its cached points.
 */
package com.briratra.model.report.diagram.chart;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.CellUtils;

import java.util.List;

public class ChartValues {

    private final int column;
    private final int rowStart;
    private final int rowEnd;
    /**
     * Written in order as cache points, with list position as idx; the count is not checked
     * against the number of rows in the range.
     */
    private List<String> cacheValues;

    public ChartValues(int column, int rowStart, int rowEnd, List<String> cacheValues) {
        this.column = column;
        this.rowStart = rowStart;
        this.rowEnd = rowEnd;
        this.cacheValues = cacheValues;
    }

    /**
     * Builds an absolute cell reference by converting the column and row through CellUtils, each
     * prefixed with "$".
     */
    private String getCellStr(int row) throws XlsxException {
        return "$" + CellUtils.columnIndexStr(column) + "$" + CellUtils.rowIndexStr(row);
    }

    private String getEnd() throws XlsxException {
        return getCellStr(rowEnd);
    }

    private String getStart() throws XlsxException {
        return getCellStr(rowStart);
    }

    public List<String> getCacheValues() {
        return cacheValues;
    }

    /**
     * The start and end cells share the column, e.g. a column that CellUtils renders as B with
     * rows rendering as 2 and 5 gives "$B$2:$B$5".
     */
    public String getValuesRange() throws XlsxException {
        return getStart() + ":" + getEnd();
    }

}
