package com.briratra.model.data.xlsx.sheet;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.internal.XlsxStyles;
import com.briratra.model.data.xlsx.internal.XlsxUtil;
import com.briratra.model.data.xlsx.internal.relationships.RootRelationships;
import com.briratra.model.data.xlsx.internal.relationships.WorkbookRelationships;
import com.briratra.model.data.xlsx.internal.relationships.XlsxRelationships;
import com.briratra.model.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The whole xlsx package in memory: every zip entry's bytes under its name, in load order. The
 * workbook relationships are built once and shared, the other parts are parsed on request.
 */
public class XlsxContent {
    private static final String ContentTypesPath = "[Content_Types].xml";
    private static final String RootRelationshipsPath = "_rels/.rels";

    private final List<String> names = new ArrayList<>();
    private final Map<String, byte[]> items = new HashMap<>();
    private WorkbookRelationships workbookRelationships;

    /**
     * Reads and closes the stream. Directory entries are skipped.
     */
    public XlsxContent(InputStream in) throws IOException, XlsxException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.isDirectory())
                    continue;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                StreamUtils.copyStream(zip, bytes);
                put(entry.getName(), bytes.toByteArray());
            }
        } finally {
            zip.close();
        }
        if (!isItemExists(ContentTypesPath))
            throw new XlsxException("Not an xlsx file: no " + ContentTypesPath);
    }

    /**
     * A new name goes to the end of the list; a known one keeps its place.
     */
    private synchronized void put(String path, byte[] bytes) {
        if (items.put(path, bytes) == null)
            names.add(path);
    }

    private InputStream getStream(String path) throws XlsxException {
        byte[] bytes = getItemByName(path);
        if (bytes == null)
            throw new XlsxException("No part " + path);
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Writes a new worksheet, xl/worksheets/sheet + target + .xml, whose first row holds the given
     * headers as shared strings; the caller registers it in the workbook.
     */
    private void addSheet(String target, XlsxStrings strings, int... headers) throws XlsxException {
        try {
            String path = XlsxUtil.getParentPath(getRootRelations().getDocumentPath()) + "/worksheets/sheet" + target + ".xml";
            XlsxSheet sheet = new XlsxSheet(path);
            for (int i = 0; i < headers.length; i++) {
                Cell cell = new Cell();
                cell.setType("s");
                cell.setValue(String.valueOf(strings.addString(StringHelper.getString(headers[i]))));
                sheet.setCell(cell, 0, i);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            sheet.save(out);
            put(path, out.toByteArray());
        } catch (IOException e) {
            throw new XlsxException("Can't add sheet " + target + ": " + e.getMessage());
        }
    }

    public void addAccountsSheet(String target, XlsxStrings strings) throws XlsxException {
        addSheet(target, strings, R.string.column_accounts_sheet, R.string.column_accounts_initial_balance,
                R.string.column_accounts_balance);
    }

    public void addDebtSheet(String target, XlsxStrings strings) throws XlsxException {
        addSheet(target, strings, R.string.column_date, R.string.column_sum, R.string.column_type,
                R.string.column_debt_subject, R.string.column_account, R.string.column_payment_date,
                R.string.column_descr);
    }

    /**
     * An empty sheet: the report generator writes it from scratch.
     */
    public void addReportsSheet(String target, XlsxStrings strings) throws XlsxException {
        addSheet(target, strings);
    }

    public void addTransfersSheet(String target, XlsxStrings strings) throws XlsxException {
        addSheet(target, strings, R.string.column_date, R.string.column_sum, R.string.transfer_src_account,
                R.string.transfer_dst_account, R.string.column_descr);
    }

    /**
     * Stores the text as UTF-8, replacing any part already under that path.
     */
    public void addItem(String xml, String path) {
        put(path, xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The current bytes of the part, or null when there is none.
     */
    public synchronized byte[] getItemByName(String path) {
        return items.get(path);
    }

    /**
     * A copy of the entry names in package order.
     */
    public synchronized Iterable<String> getNames() {
        return new ArrayList<>(names);
    }

    /**
     * Parsed afresh on each call, since relationship parts are rewritten as bytes.
     */
    public XlsxRelationships getRelationsByFullPath(String path) throws IOException, XlsxException {
        return new XlsxRelationships(path, getStream(path));
    }

    public RootRelationships getRootRelations() throws IOException, XlsxException {
        return new RootRelationships(RootRelationshipsPath, getStream(RootRelationshipsPath));
    }

    public ArrayList<XlsxRelationships.Relationship> getSheetsRelations() throws IOException, XlsxException {
        return getWorkbookRelations().getWorksheet();
    }

    /**
     * Joins a workbook relationship target onto the workbook folder, e.g. "styles.xml" gives
     * "xl/styles.xml"; a missing relationship throws.
     */
    private String getWorkbookPartPath(String relativePath) throws IOException, XlsxException {
        if (relativePath == null)
            throw new XlsxException("Workbook part missing.");
        return getRootRelations().getDocumentPathByRelativePath(relativePath);
    }

    public XlsxStrings getStrings() throws IOException, XlsxException {
        String path = getWorkbookPartPath(getWorkbookRelations().getStringRelativePath());
        return new XlsxStrings(path, getStream(path));
    }

    public XlsxStyles getStyles() throws IOException, XlsxException {
        String path = getWorkbookPartPath(getWorkbookRelations().getStylesRelativePath());
        return new XlsxStyles(path, getStream(path));
    }

    /**
     * Built once: sheets are added to this object, and the save writes it, not the loaded bytes.
     */
    public synchronized WorkbookRelationships getWorkbookRelations() throws IOException, XlsxException {
        if (workbookRelationships == null) {
            String path = getRootRelations().getWorkbookRelationshipsFullPath();
            workbookRelationships = new WorkbookRelationships(path, getStream(path));
        }
        return workbookRelationships;
    }

    public synchronized boolean isItemExists(String path) {
        return items.containsKey(path);
    }

    /**
     * Drops the part and its name; an absent path is ignored.
     */
    public synchronized void removeItem(String path) {
        if (items.remove(path) != null)
            names.remove(path);
    }
}
