package com.briratra;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.briratra.stubs.ContactsProvider;
import com.briratra.stubs.LocalServerProcess;
import com.briratra.stubs.SmsInboxProvider;
import com.briratra.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start: MofixApplication is created from the manifest, MainActivity is launched
 * on external storage kept in target/mofix-storage (a second start finds the data file of the
 * first), with the stand-ins of stubs/ running (the local HTTPS server that the version check
 * reaches, the SMS inbox and the contacts), and what the screen shows is printed and saved to
 * target/mofix-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void startShowsTheMainScreen() throws Exception {
        AppStart.mountStorage(new File("target/mofix-storage").getAbsoluteFile());
        Robolectric.setupContentProvider(SmsInboxProvider.class, SmsInboxProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        try (LocalServerProcess server = new LocalServerProcess(new File("target/mofix-server"))) {
            show(AppStart.start().get());
        }
    }

    private static void show(MainActivity activity) throws Exception {

        ActionBar bar = activity.getSupportActionBar();
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.append(i == bar.getSelectedNavigationIndex() ? "[" + bar.getTabAt(i).getTag() + "] "
                    : bar.getTabAt(i).getTag() + " ");
        }
        System.out.println("Tabs: " + tabs);
        ViewGroup pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i); // the pager keeps the next page beside the shown one
            if (page.getLeft() == pager.getScrollX()) {
                printTexts(page);
            }
        }
        System.out.println("Data file: " + AppStart.dataFile() + " exists=" + AppStart.dataFile().exists());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/mofix-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(AppStart.dataFile().exists());
        assertTrue(!activity.isFinishing());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
