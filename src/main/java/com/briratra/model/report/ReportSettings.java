/*
 * Lists the options a report can be made with: nothing extra, subcategories, or a diagram.
 */
package com.briratra.model.report;

public enum ReportSettings {
    None,
    ShowSubcategories,
    GenerateDiagram
}
