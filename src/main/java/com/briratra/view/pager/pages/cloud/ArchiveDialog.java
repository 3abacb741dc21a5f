/*
 * Shows the stored revision dates of a cloud file as a single-choice list, and lets the user
 * restore or open the chosen revision. createDialog packs the dates into the fragment arguments.
 * onCreateDialog unpacks them and builds the AlertDialog against the hosting activity. A single
 * ArchiveDialogChoseListener is handed to both the item listener and the button listener, so a tap
 * on a row stores that row's date, and Restore (neutral) or Open (positive) then passes the stored
 * date to the activity.
 */
package com.briratra.view.pager.pages.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.briratra.R;
import com.briratra.view.cloud.ICloudGatewayActivity;
import com.briratra.view.cloud.ICloudRevisionsActivity;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ArchiveDialog extends DialogFragment {

    /**
     * Wraps the date list so it can go into a Bundle through putSerializable.
     */
    private static class Revisions implements Serializable {
        private final List<Date> revisions;

        public Revisions(List<Date> revisions) {
            this.revisions = revisions;
        }

        public List<Date> getRevisions() {
            return revisions;
        }
    }

    private static final String RevisionsKey = "revisions";
    /**
     * Index 0 is used both as the row checked when the dialog opens and as the preset in
     * ArchiveDialogChoseListener, so the row shown as checked matches the stored date.
     */
    private static final int DefaultSelection = 0;

    /**
     * getList keeps the order of revisions, so the row index passed to the item listener is also
     * the index into revisions. Cancel has a null listener and only closes the dialog.
     */
    public static AlertDialog createArchiveDialogAsAlertDialog(Context context, ICloudRevisionsActivity cloudRevisionsActivity, List<Date> revisions) {
        ArchiveDialogChoseListener choseListener = new ArchiveDialogChoseListener(cloudRevisionsActivity, revisions);
        CharSequence[] strings = ArchiveDialog.getList(revisions);
        DialogInterface.OnClickListener itemClickListener = createItemClickListener(choseListener);
        DialogInterface.OnClickListener clickListener = createButtonClickListener(choseListener);
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(strings, DefaultSelection, itemClickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.cloud_archive_restore, clickListener)
                .setPositiveButton(R.string.cloud_archive_open, clickListener)
                .create();
    }

    /**
     * Both buttons share this listener, and onClick chooses by the button constant. Any other
     * value falls to the default case and is ignored.
     */
    protected static DialogInterface.OnClickListener createButtonClickListener(final ArchiveDialogChoseListener choseListener) {
        return new DialogInterface.OnClickListener() {

            private void restoreRevision(ArchiveDialogChoseListener dialogChoseListener) {
                Date selectedRevision = dialogChoseListener.getSelectedRevision();
                // The selection is still null when the list was null or empty, because
                // saveSelectedRevision never stored a date; the click then does nothing.
                if (selectedRevision == null) {
                    return;
                }
                dialogChoseListener.getCloudRevisionsActivity().restoreRevision(selectedRevision);
            }

            private void openRevision(ArchiveDialogChoseListener dialogChoseListener) {
                Date selectedRevision = dialogChoseListener.getSelectedRevision();
                if (selectedRevision == null) {
                    return;
                }
                dialogChoseListener.getCloudRevisionsActivity().showRevision(selectedRevision);

            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        restoreRevision(choseListener);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        openRevision(choseListener);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The dates travel in the fragment arguments, so onCreateDialog reads them from there and does
     * not need a field on the instance.
     */
    public static ArchiveDialog createDialog(List<Date> revisions) {
        Bundle args = new Bundle();
        args.putSerializable(RevisionsKey, new Revisions(revisions));
        ArchiveDialog archiveDialog = new ArchiveDialog();
        archiveDialog.setArguments(args);
        return archiveDialog;
    }

    private static DialogInterface.OnClickListener createItemClickListener(final ArchiveDialogChoseListener choseListener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choseListener.saveSelectedRevision(which);
            }
        };
    }

    /**
     * Each row is the date in the locale's MEDIUM style followed by the time in 24-hour "kk" form,
     * which counts hours 1 to 24. A revision at 00:30:00 therefore ends in " 24:30:00", and one at
     * 13:05:09 ends in " 13:05:09".
     */
    private static CharSequence[] getList(List<Date> revisions) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        DateFormat timeFormat = new SimpleDateFormat(" kk:mm:ss");
        String[] buttons = new String[revisions.size()];
        for (int i = 0; i < revisions.size(); ++i) {
            Date date = revisions.get(i);
            buttons[i] = dateFormat.format(date) + timeFormat.format(date);
        }
        return buttons;
    }

    protected ICloudGatewayActivity getSyncActivity() {
        // The check also fails when getActivity() is null, because instanceof is false for null.
        if (!(getActivity() instanceof ICloudGatewayActivity)) {
            throw new RuntimeException("Cloud operations " +
                    "must be performed only from ICloudGatewayActivity " +
                    "or CloudGatewayActivity must work.");
        }
        return (ICloudGatewayActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must come from createDialog; if getArguments() returns null,
        // args.getSerializable throws a NullPointerException.
        Bundle args = getArguments();
        Revisions rev = (Revisions) args.getSerializable(RevisionsKey);
        List<Date> revisions = rev.getRevisions();
        // The host is returned as ICloudGatewayActivity and used here as ICloudRevisionsActivity.
        ICloudRevisionsActivity cloudRevisionsActivity = getSyncActivity();
        return ArchiveDialog.createArchiveDialogAsAlertDialog(getActivity(), cloudRevisionsActivity, revisions);
    }

    /**
     * Holds the selected date shared by the item listener and the button listener. It starts at
     * the first revision when one exists.
     */
    protected static class ArchiveDialogChoseListener {
        private final ICloudRevisionsActivity cloudRevisionsActivity;
        private final List<Date> listenerRevisions;
        private Date selectedRevisionDate;

        public ArchiveDialogChoseListener(ICloudRevisionsActivity cloudRevisionsActivity, List<Date> revisions) {
            this.listenerRevisions = revisions;
            this.cloudRevisionsActivity = cloudRevisionsActivity;
            saveSelectedRevision(DefaultSelection);
        }

        public ICloudRevisionsActivity getCloudRevisionsActivity() {
            return cloudRevisionsActivity;
        }

        Date getSelectedRevision() {
            return selectedRevisionDate;
        }

        public void saveSelectedRevision(int pos) {
            // A null list or an index past the end keeps the earlier selection. For example, with
            // 3 dates a pos of 3 is ignored, and with an empty list the selection stays null.
            if (listenerRevisions == null || listenerRevisions.size() <= pos) return;
            selectedRevisionDate = listenerRevisions.get(pos);
        }

    }
}
