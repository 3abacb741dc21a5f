package com.briratra.model.data.xlsx.internal;

import com.briratra.model.data.xlsx.XlsxException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;

/**
 * The workbook part: the list of sheets with their names and relationship ids.
 */
public class XlsxWorkbook extends XlsxItem {

    /**
     * What the workbook says about one sheet name.
     */
    public static class SheetInfo {
        private final String rId;

        private SheetInfo(String rId) {
            this.rId = rId;
        }

        /**
         * The full relationship id, e.g. "rId3", or null when no sheet has the name.
         */
        public String getRId() {
            return rId;
        }
    }

    public XlsxWorkbook(String path, InputStream in) throws IOException, XlsxException {
        super(path, in);
    }

    private NodeList getSheets() {
        return document.getElementsByTagName("sheet");
    }

    /**
     * Names are compared ignoring case, as Excel does.
     */
    private Element findSheet(String name) {
        NodeList sheets = getSheets();
        for (int i = 0; i < sheets.getLength(); i++) {
            Element sheet = (Element) sheets.item(i);
            if (sheet.getAttribute("name").equalsIgnoreCase(name))
                return sheet;
        }
        return null;
    }

    /**
     * Never null; getRId() of the result is null when there is no such sheet.
     */
    public SheetInfo getSheetWithName(String name) {
        Element sheet = findSheet(name);
        String rId = sheet == null ? "" : sheet.getAttribute("r:id");
        return new SheetInfo(rId.length() > 0 ? rId : null);
    }

    /**
     * Adds a sheet called name with the relationship id "rId" + ridNo unless one has that name.
     * The sheetId is sheetNo when it is free, otherwise one above the largest. A negative
     * position appends, otherwise the sheet goes to that place.
     */
    public void addSheetIfNeed(String sheetNo, String name, String ridNo, int position) throws XlsxException {
        if (findSheet(name) != null)
            return;
        NodeList lists = document.getElementsByTagName("sheets");
        if (lists.getLength() == 0)
            throw new XlsxException("Workbook has no sheets.");
        NodeList sheets = getSheets();
        int maxId = 0;
        boolean isFree = true;
        for (int i = 0; i < sheets.getLength(); i++) {
            String id = ((Element) sheets.item(i)).getAttribute("sheetId");
            isFree = isFree && !id.equals(sheetNo);
            try {
                maxId = Math.max(maxId, Integer.parseInt(id));
            } catch (NumberFormatException e) {
            }
        }
        Element sheet = document.createElement("sheet");
        sheet.setAttribute("name", name);
        sheet.setAttribute("sheetId", isFree ? sheetNo : String.valueOf(maxId + 1));
        sheet.setAttribute("r:id", "rId" + ridNo);
        if (position >= 0 && position < sheets.getLength())
            lists.item(0).insertBefore(sheet, sheets.item(position));
        else
            lists.item(0).appendChild(sheet);
    }

    /**
     * Makes the sheet called name the first one, if it exists.
     */
    public void moveSheetToBeginIfNeeded(String name) {
        Element sheet = findSheet(name);
        Element first = (Element) getSheets().item(0);
        if (sheet != null && sheet != first)
            first.getParentNode().insertBefore(sheet, first);
    }
}
