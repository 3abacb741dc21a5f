/*
 * Shared helpers for OPC relationships parts stored as strings in XlsxContent. One helper creates
 * an empty Relationships document at a path. The other parses the existing part, appends a
 * Relationship element and writes the whole document back.
 */
package com.briratra.model.report.diagram;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.XlsxItem;
import com.briratra.model.data.xlsx.sheet.XlsxContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RelationshipsBase {

    /**
     * Prefix of relationship ids; an entryIndex of 1 yields "rId1".
     */
    private static final String RidBegin = "rId";

    /**
     * Leaves an existing part untouched so its relationships are kept; only a missing path gets
     * the empty skeleton.
     */
    protected void addNewRelationshipsToPath(XlsxContent content, String path) {
        if (content.isItemExists(path)) {
            return;
        }
        String str = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> " +
                "\n<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">\n</Relationships>";
        content.addItem(str, path);
    }

    protected void addRelationship(XlsxContent content, String path, String type, int entryIndex,
                                   String target) throws IOException, XlsxException {
        byte[] relationshipsStr = content.getItemByName(path);
        // A missing part is skipped silently, so callers must create it first with
        // addNewRelationshipsToPath.
        if (relationshipsStr == null) {
            return;
        }
        // The part is parsed from its stored bytes, extended in memory, and stored again as a
        // string at the same path.
        XlsxItem relationshipsItem = new XlsxItem(path, new ByteArrayInputStream(relationshipsStr));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("Id", RidBegin + entryIndex));
        params.add(new BasicNameValuePair("Type", type));
        params.add(new BasicNameValuePair("Target", target));
        relationshipsItem.addNewElement("Relationship", params, "Relationships");
        content.addItem(relationshipsItem.getStringFromDocument(), path);
    }

}
