package com.briratra.model.data.xlsx.internal;

/**
 * A part of the xlsx package, known by its zip entry name, e.g. "xl/worksheets/sheet1.xml".
 */
public abstract class XlsxElement {
    private final String path;

    public XlsxElement(String path) {
        this.path = path;
    }

    /**
     * The zip entry name exactly as stored, without a leading "/"; DataFile.save matches it
     * against the entry names.
     */
    public String getPath() {
        return path;
    }
}
