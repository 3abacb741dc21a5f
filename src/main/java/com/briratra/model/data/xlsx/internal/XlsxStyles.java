package com.briratra.model.data.xlsx.internal;

import com.briratra.model.data.xlsx.XlsxException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;

/**
 * The styles part; only the cell format for dates is looked up.
 */
public class XlsxStyles extends XlsxItem {
    private static final String BuiltInDateFormat = "14";

    private int dateIndex = -1;

    public XlsxStyles(String path, InputStream in) throws IOException, XlsxException {
        super(path, in);
    }

    /**
     * A custom number format shows a date when, outside quoted text and [..] sections, it has a
     * day and a year and no hour, e.g. "dd.mm.yyyy".
     */
    private boolean isCustomDateFormat(String numFmtId) {
        NodeList formats = document.getElementsByTagName("numFmt");
        for (int i = 0; i < formats.getLength(); i++) {
            Element format = (Element) formats.item(i);
            if (format.getAttribute("numFmtId").equals(numFmtId)) {
                String code = format.getAttribute("formatCode").toLowerCase()
                        .replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]", "");
                return code.contains("d") && code.contains("y") && !code.contains("h");
            }
        }
        return false;
    }

    /**
     * The index in <cellXfs> of a cell format showing a date. When there is none, one with the
     * built-in date format 14 is appended. 0 (general) if the part has no <cellXfs> at all.
     */
    public synchronized int getDateIndex() {
        if (dateIndex >= 0)
            return dateIndex;
        NodeList lists = document.getElementsByTagName("cellXfs");
        if (lists.getLength() == 0)
            return 0;
        Element cellXfs = (Element) lists.item(0);
        NodeList xfs = cellXfs.getElementsByTagName("xf");
        for (int i = 0; i < xfs.getLength(); i++) {
            String numFmtId = ((Element) xfs.item(i)).getAttribute("numFmtId");
            if (numFmtId.equals(BuiltInDateFormat) || isCustomDateFormat(numFmtId)) {
                dateIndex = i;
                return dateIndex;
            }
        }
        Element xf = document.createElement("xf");
        xf.setAttribute("numFmtId", BuiltInDateFormat);
        xf.setAttribute("fontId", "0");
        xf.setAttribute("fillId", "0");
        xf.setAttribute("borderId", "0");
        xf.setAttribute("xfId", "0");
        xf.setAttribute("applyNumberFormat", "1");
        dateIndex = xfs.getLength();
        cellXfs.appendChild(xf);
        cellXfs.setAttribute("count", String.valueOf(dateIndex + 1));
        return dateIndex;
    }
}
