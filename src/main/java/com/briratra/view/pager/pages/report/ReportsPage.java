/*
 * Builds the reports page. Two buttons generate a monthly or a detailed report into a sheet named
 * by a text field, and a third button lets the user pick the month and year used as the report
 * date. Generation runs inside a SyncPage save-and-sync task, then opens the data file with an
 * external program. Check boxes choose the ReportSettings; subcategory options need the full
 * version, and the detailed report's two options exclude each other. Every view field is assigned
 * in initOnViewCreated, which must run before any listener fires.
 */
package com.briratra.view.pager.pages.report;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.report.ReportSettings;
import com.briratra.model.report.ReportType;
import com.briratra.model.report.generator.ReportGeneratorFactory;
import com.briratra.model.settings.PayedSettings;
import com.briratra.model.settings.TabType;
import com.briratra.view.billing.RestrictionsDialog;
import com.briratra.view.pager.pages.DataFileOpeningPage;
import com.briratra.view.pager.pages.accounting.SyncPage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

public class ReportsPage extends DataFileOpeningPage implements View.OnClickListener {
    private Button reportsMonthsGen;
    private Button detailedReportGen;
    private CheckBox showSubcategories;
    private CheckBox generateDiagramInDetailedReport;
    private CheckBox showSubcategoriesInDetailedReport;
    private EditText reportSheet;
    private Button detailedReportDateButton;
    /**
     * Created as the current time when the view is set up. The date dialog changes only its year,
     * month and day, and it is passed to the generator for both report types.
     */
    private Calendar reportDate;

    /**
     * IOException and NullPointerException share the generic I/O message; a MofixException shows
     * its own message.
     */
    private void generateReport(ReportType reportType) {
        try {
            final String reportName = getReportName();
            // dataFile is inherited from DataFileOpeningPage, and a fresh generator is built for
            // each click.
            ReportGeneratorFactory.createGenerator(dataFile, reportName, reportType)
                    .generateReport(getReportSettings(reportType), reportDate);
        } catch (IOException|NullPointerException e) {
            Toast.makeText(getActivity(), R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (XlsxException e) {
            Toast.makeText(getActivity(), R.string.error_file_format_error, Toast.LENGTH_LONG).show();
        } catch (MofixException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private String getReportName() {
        final String name= reportSheet.getText().toString();
        // Only an exactly empty field falls back to the default sheet name; text made only of
        // spaces is used as typed.
        return name.equals("")? getString(R.string.sheet_reports) : name;
    }

    /**
     * Returns a single setting. The monthly report ignores the diagram box. For the detailed
     * report, subcategories win if both boxes are somehow checked, though the listeners normally
     * keep them exclusive.
     */
    private ReportSettings getReportSettings(ReportType reportType) {
        if (reportType == ReportType.Monthly) {
            if (showSubcategories.isChecked()) return ReportSettings.ShowSubcategories;
            return ReportSettings.None;
        } else {
            if (showSubcategoriesInDetailedReport.isChecked()) return ReportSettings.ShowSubcategories;
            if (generateDiagramInDetailedReport.isChecked()) return ReportSettings.GenerateDiagram;
            return ReportSettings.None;
        }
    }

    private Spanned getSubcategoriesTextForFreeVersion() {
        // The label text is followed by a separately colored " (pro)" suffix.
        return Html.fromHtml("<font>"+ getString(R.string.report_show_subcategories)+"</font><font color=\"-65536\"> (pro)</font>");
    }

    private void initSubcategoriesCheckBoxes(View view) {
        showSubcategories = view.findViewById(R.id.checkBoxShowSubcategories);
        showSubcategories.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showRestrictionsIfNeeded(buttonView);
        });

        showSubcategoriesInDetailedReport = view.findViewById(R.id.checkBoxShowSubcategoriesInDetailedReport);
        showSubcategoriesInDetailedReport.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Reacts only to checking. In the free version the box is unchecked again and the
            // diagram box is left alone; otherwise the diagram box is cleared. That clear fires
            // the diagram listener with false, which returns at once, so the two listeners cannot
            // loop.
            if (isChecked) {
                if (showRestrictionsIfNeeded(buttonView)) return;
                generateDiagramInDetailedReport.setChecked(false);
            }
        });

        generateDiagramInDetailedReport = view.findViewById(R.id.checkBoxGenerateDiagram);
        generateDiagramInDetailedReport.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The diagram option is not gated. Checking it clears the subcategories box, whose
            // listener ignores unchecks.
            if (!isChecked) return;
            showSubcategoriesInDetailedReport.setChecked(false);
        });
    }

    private void showDetailedReportDateDialog() {
        DatePickerDialog dialog =new DatePickerDialog(getActivity(),
                (view, year, monthOfYear, dayOfMonth) -> {
                    reportDate.set(Calendar.YEAR, year);
                    reportDate.set(Calendar.MONTH, monthOfYear);
                    reportDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // Hours and minutes keep their values from when reportDate was created; the
                    // button shows the month through the inherited monthDateFormatter.
                    detailedReportDateButton.setText(monthDateFormatter.format(reportDate.getTime()));
                },
                reportDate.get(Calendar.YEAR),
                reportDate.get(Calendar.MONTH),
                reportDate.get(Calendar.DAY_OF_MONTH));
        // The lookup relies on private field names of the dialog and its picker. If a name is
        // absent, the loops hide nothing; any reflection error is printed, and the dialog is still
        // shown with its day column.
        try {
            Field[] fds = dialog.getClass().getDeclaredFields();
            for (Field field : fds) {
                if (field.getName().equals("mDatePicker")) {
                    field.setAccessible(true);
                    DatePicker datepicker = (DatePicker) field.get(dialog);
                    Field[] datePickerDialogFields = field.getType().getDeclaredFields();
                    for (Field datePickerDialogField : datePickerDialogFields) {
                        // Hide the day picker so that only month and year are chosen
                        if ("mDayPicker".equals(datePickerDialogField.getName())) {
                            datePickerDialogField.setAccessible(true);
                            View dayPicker = (View) datePickerDialogField.get(datepicker);
                            dayPicker.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        dialog.show();
    }

    /**
     * Returns true when the option is blocked: the restrictions dialog is shown and the box is
     * unchecked. An IllegalStateException from showing the dialog is caught, so the box is still
     * unchecked.
     */
    private boolean showRestrictionsIfNeeded(CompoundButton buttonView) {
        final PayedSettings payedSettings = new PayedSettings(getActivity());
        if (payedSettings.isFullVersion()) return false;

        try {
            new RestrictionsDialog().show(getFragmentManager(),"restrictions_dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        buttonView.setChecked(false);
        return true;
    }

    private void startGeneratingReport(ReportType reportType) {
        // postTask calls super first to keep the save-and-sync behavior, then opens the file.
        doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                generateReport(reportType);
            }

            @Override
            protected void postTask() {
                super.postTask();
                // generateReport catches its own exceptions, so doTask returns normally and the
                // file is opened even after a failed report.
                openDataFileWithExternalProgram();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_reports;
    }

    @Override
    public void notifyMe() {

    }

    @Override
    public int getPageId() {
        // The page id is the position of Reports in the TabType enum, so reordering that enum
        // changes it.
        return TabType.Reports.ordinal();
    }

    @Override
    protected void update() {

    }

    @Override
    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        reportsMonthsGen = view.findViewById(R.id.generateReportButton);
        reportsMonthsGen.setOnClickListener(this);

        detailedReportGen = view.findViewById(R.id.makeDetailedReportButton);
        detailedReportGen.setOnClickListener(this);

        detailedReportDateButton = view.findViewById(R.id.detailedReportDateButton);
        detailedReportDateButton.setOnClickListener(this);

        // Must be set before the date button is clicked, since the dialog reads its current fields
        // as initial values.
        reportDate = Calendar.getInstance();
        detailedReportDateButton.setText(monthDateFormatter.format(reportDate.getTime()));

        initSubcategoriesCheckBoxes(view);
        reportSheet = view.findViewById(R.id.editTextSheetForReport);
    }


    @Override
    public void onClick(View view) {
        // Views are matched by identity with the stored buttons; clicks on any other view are
        // ignored.
        if(view==reportsMonthsGen) {
            startGeneratingReport(ReportType.Monthly);
        } else if (view==detailedReportGen) {
            startGeneratingReport(ReportType.Detailed);
        } else if (view == detailedReportDateButton) {
            showDetailedReportDateDialog();
        }
    }


}
