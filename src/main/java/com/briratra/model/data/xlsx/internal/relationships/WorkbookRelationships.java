/*
 * Looks up the parts the workbook refers to, namely shared strings, styles and worksheets, by
 * relationship type in the workbook's relationships part.
 */
package com.briratra.model.data.xlsx.internal.relationships;

import com.briratra.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WorkbookRelationships extends XlsxRelationships {
    private static final String TYPE_WORKSHEET = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";

    public WorkbookRelationships(XlsxRelationships rootRelationships) throws IOException, XlsxException {
        super(rootRelationships);
    }

    public WorkbookRelationships(String fullPath, InputStream in) throws IOException, XlsxException {
        super(fullPath, in);
    }

    /**
     * Target of the first shared-strings relationship, or null when there is none.
     */
    public String getStringRelativePath() {
        return getRelationshipValueByType(TYPE_SHARED_STRINGS);
    }

    public String getStylesRelativePath() {
        return getRelationshipValueByType(TYPE_STYLES);
    }

    /**
     * Every worksheet relationship in document order; an empty list when there is none.
     */
    public ArrayList<Relationship> getWorksheet() {
        return getRelationships(TYPE_WORKSHEET);
    }
}
