/*
 * Wraps a parsed relationships XML document, answers queries over its Relationship elements by
 * type, and edits the document in place. Lookups and edits only touch the first Relationships
 * element. When that element is missing, queries return an empty list or null and addSheetIfNeed
 * adds nothing. addSheetIfNeed prefixes its docId with "rId", which matches the number-only form
 * that getNewRID returns.
 */
package com.briratra.model.data.xlsx.internal.relationships;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.XlsxItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Ссылки на xml файлы.
 */
public class XlsxRelationships extends XlsxItem {
    /**
     * Detached copy of one Relationship element's Id, Type and Target attributes; setting its
     * fields does not alter the document.
     */
    public static class Relationship {
        private String mId;
        private String mType;
        private String mTarget;

        public String getId() {
            return mId;
        }

        public String getTarget() {
            return mTarget;
        }

        public String getType() {
            return mType;
        }

        public void setId(String mId) {
            this.mId = mId;
        }

        public void setTarget(String mTarget) {
            this.mTarget = mTarget;
        }

        public void setType(String mType) {
            this.mType = mType;
        }
    }

    private static final String TYPE_PRINTER_SETTINGS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/printerSettings";
    protected static final String TYPE_SHARED_STRINGS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings";
    protected static final String TYPE_STYLES = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
    private static final String TYPE_THEME = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
    public static final String XMLNS = "http://schemas.openxmlformats.org/package/2006/relationships";

    public XlsxRelationships(XlsxRelationships rootRelationships) {
        super(rootRelationships);
    }

    public XlsxRelationships(String fullPath, InputStream in) throws IOException, XlsxException {
        super(fullPath, in);
    }

    /**
     * Appends a worksheet entry on every call, with no check for an existing one; for sheetId "3"
     * and docId "5" it adds Id "rId5" with Target "worksheets/sheet3.xml".
     */
    public void addSheetIfNeed(String sheetId, String docId) {
        NodeList nodes = document.getElementsByTagName("Relationships");
        if (nodes.getLength() > 0) {
            Element element = (Element) nodes.item(0);
            Element newWorkSheetEl = document.createElement("Relationship");

            newWorkSheetEl.setAttribute("Id", "rId" + docId);
            newWorkSheetEl.setAttribute("Type", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet");
            newWorkSheetEl.setAttribute("Target", "worksheets/sheet" + sheetId + ".xml");

            element.appendChild(newWorkSheetEl);
        }
    }

    /**
     * Finds the smallest positive integer not already used as an Id once "rId" is stripped: with
     * rId1, rId2 and rId4 present it returns "3", and with no Relationships element it returns
     * "1". Ids whose remainder is not a plain decimal never block a number, and the loop ends
     * because the list of Ids is finite.
     */
    public String getNewRID() throws XlsxException {
        ArrayList<String> ids = new ArrayList<String>();

        NodeList nodes = document.getElementsByTagName("Relationships");
        if (nodes.getLength() > 0) {
            Element element = (Element) nodes.item(0);
            NodeList nodes1 = element.getElementsByTagName("Relationship");
            for (int i = 0; i < nodes1.getLength(); i++) {
                Element element1 = (Element) nodes1.item(i);
                ids.add(element1.getAttribute("Id").replace("rId", ""));
            }
        }
        int x = 1;
        while (true) {
            Boolean ok = true;
            for (String id : ids) {
                if (id.equals(Integer.toString(x))) ok = false;
            }
            if (ok) return Integer.toString(x);
            else x++;
        }

    }

    /**
     * Target of the first relationship whose Type matches exactly, or null when none does.
     */
    public String getRelationshipValueByType(String relType) {
        ArrayList<Relationship> rels = getRelationships(relType);
        if (rels.size() < 1) {
            return null;
        }
        return rels.get(0).getTarget();
    }

    /**
     * Compares the Type attribute exactly and case-sensitively, keeping document order; a DOM
     * element without Type reports an empty string, so it matches only an empty relType.
     */
    protected ArrayList<Relationship> getRelationships(String relType) {
        ArrayList<Relationship> result = new ArrayList<Relationship>();
        NodeList nodes = document.getElementsByTagName("Relationships");
        if (nodes.getLength() > 0) {
            NodeList relNodes = ((Element) nodes.item(0)).getElementsByTagName("Relationship");
            for (int i = 0; i < relNodes.getLength(); i++) {
                Element el = (Element) relNodes.item(i);
                if (el.getAttribute("Type").compareTo(relType) == 0) {
                    Relationship rel = new Relationship();
                    rel.setId(el.getAttribute("Id"));
                    rel.setType(el.getAttribute("Type"));
                    rel.setTarget(el.getAttribute("Target"));
                    result.add(rel);
                }
            }
        }
        return result;
    }
}
