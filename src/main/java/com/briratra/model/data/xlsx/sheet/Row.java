/*
 * List of the cells that make up one row.
 */
package com.briratra.model.data.xlsx.sheet;

import java.util.ArrayList;
import java.util.Collection;

public class Row extends ArrayList<Cell> {
    public Row() {
    }

    /**
     * Pre-fills i null slots so that set works on every index below i.
     */
    public Row(int i) {
        super(i);
        for (int j = 0; j < i; j++) {
            add(null);
        }
    }

    public Row(Collection<Cell> c) {
        super(c);
    }
}
