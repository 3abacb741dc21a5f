/*
 * Converts between A1 references and zero-based numbers. A reference is split after its leading
 * letters. The letters are read as bijective base 26 and the rest as the one-based row.
 */
package com.briratra.model.data.xlsx.internal;

import com.briratra.model.data.xlsx.XlsxException;

/**
 * A1 references. Rows and columns are zero-based here and one-based in the XML, e.g. "C5" is row
 * 4, column 2.
 */
public class CellUtils {

    /**
     * Counts leading letters only, so "12" gives 0 and "AB7" gives 2.
     */
    private static int letterCount(String ref) {
        int i = 0;
        while (i < ref.length() && Character.isLetter(ref.charAt(i)))
            i++;
        return i;
    }

    /**
     * "AA7" gives 26.
     */
    public static int cellColIndex(String ref) throws XlsxException {
        int letters = letterCount(ref);
        if (letters == 0)
            throw new XlsxException("Bad cell reference: " + ref);
        int col = 0;
        // Lower case is accepted; "AA" gives 1, then 1*26+1 = 27, and minus 1 gives 26.
        for (int i = 0; i < letters; i++)
            col = col * 26 + Character.toUpperCase(ref.charAt(i)) - 'A' + 1;
        return col - 1;
    }

    public static int cellRowIndex(String ref) throws XlsxException {
        // A reference with no digits, such as "C", leaves an empty string, which rowIndex rejects.
        return rowIndex(ref.substring(letterCount(ref)));
    }

    /**
     * Bijective base 26: 0 gives "A", 25 "Z", 26 "AA".
     */
    public static String columnIndexStr(int col) {
        StringBuilder result = new StringBuilder();
        // For 26, n = 27 gives (26 % 26) = 0, so "A"; then n = 26 / 26 = 1 prepends another "A",
        // giving "AA".
        for (int n = col + 1; n > 0; n = (n - 1) / 26)
            result.insert(0, (char) ('A' + (n - 1) % 26));
        return result.toString();
    }

    public static String cellIndexStr(int row, int col) {
        return columnIndexStr(col) + rowIndexStr(row);
    }

    public static String rowIndexStr(int row) {
        return String.valueOf(row + 1);
    }

    /**
     * The r attribute of a <row>, e.g. "5" gives 4.
     */
    public static int rowIndex(String ref) throws XlsxException {
        try {
            int row = Integer.parseInt(ref.trim()) - 1;
            // "0" gives -1 and is rejected like non-numeric text.
            if (row >= 0)
                return row;
        } catch (NumberFormatException e) {
        }
        throw new XlsxException("Bad row reference: " + ref);
    }
}
