package com.briratra.model.data.xlsx.sheet;

import com.briratra.model.data.xlsx.internal.CellUtils;

/**
 * One merged cell range of a sheet, rows and columns zero-based.
 */
public class Merge {
    private final int firstRow;
    private final int firstCol;
    private final int lastRow;
    private final int lastCol;

    public Merge(int firstRow, int firstCol, int lastRow, int lastCol) {
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }

    /**
     * The range as written in <mergeCell ref>, e.g. "B2:M2".
     */
    public String getValue() {
        return CellUtils.cellIndexStr(firstRow, firstCol) + ":" + CellUtils.cellIndexStr(lastRow, lastCol);
    }
}
