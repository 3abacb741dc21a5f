/*
 * Reads the package-level relationships of an xlsx file and turns their targets into part paths.
 * The office-document relationship locates the workbook part. The workbook's folder is the base
 * for workbook-relative paths, and the path of the workbook's own relationships part is derived
 * from it. getOfficeDocument returns null when that relationship is absent, while the path methods
 * built on getDocumentPath throw instead.
 */
package com.briratra.model.data.xlsx.internal.relationships;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.XlsxUtil;

import java.io.IOException;
import java.io.InputStream;

public class RootRelationships extends XlsxRelationships{
    private static final String TYPE_CORE_PROPERTIES = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
    private static final String TYPE_EXTENDED_PROPERTIES = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties";
    private static final String TYPE_OFFICE_DOCUMENT = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";

    public RootRelationships(XlsxRelationships rootRelationships) throws IOException, XlsxException {
        super(rootRelationships);
    }

    public RootRelationships(String fullPath, InputStream in) throws IOException, XlsxException {
        super(fullPath, in);
    }

    /**
     * Builds the path of the relationships part that sits beside a part: if the parent path is
     * "xl" and the file name is "workbook.xml", the result is "xl/_rels/workbook.xml.rels".
     */
    private String getRelationshipFullPath(String docFile) throws IOException, XlsxException {
        return XlsxUtil.getParentPath(docFile) + "/_rels/" + XlsxUtil.getFileName(docFile) + ".rels";
    }

    /**
     * The core properties target is resolved against the package root, not the workbook's parent
     * folder.
     */
    public String getCorePropertiesFullPath() throws IOException, XlsxException {
        return getRelationshipValueByType(TYPE_CORE_PROPERTIES);
    }

    public String getDocumentPath() throws XlsxException, IOException {
        String office = getOfficeDocument();
        if (office == null) throw new XlsxException("Bad workbook rel.");
        return office;
    }

    /**
     * Joins the workbook folder with a relative target, so "worksheets/sheet1.xml" becomes that
     * folder plus "/worksheets/sheet1.xml"; throws when no workbook relationship exists.
     */
    public String getDocumentPathByRelativePath(String relativePath) throws IOException, XlsxException {
        return XlsxUtil.getParentPath(getDocumentPath()) + "/" + relativePath;
    }

    public String getOfficeDocument() {
        return getRelationshipValueByType(TYPE_OFFICE_DOCUMENT);
    }

    public String getWorkbookRelationshipsFullPath() throws IOException, XlsxException {
        return getRelationshipFullPath(getDocumentPath());
    }
}
