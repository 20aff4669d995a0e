/*
 * Tests DictionariesActivity against the Screen helper's server. start opens the activity and
 * waits until two dictionaries are listed; open only builds it. icon reads the resource id of a
 * row's download image. The class waitFor moves the main looper's clock 10 ms per check so
 * FileDownloader's delayed results arrive. tearDown clears the purchase flag and stops the server,
 * so every test begins unpaid with a new server.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.adapter.DictionaryFlexibleItem;
import com.jalrefen.screentranslator.util.AppHelper;
import com.jalrefen.standin.Billing;
import com.jalrefen.standin.StandInServer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stand-in's dictionaries; unpaid opens the purchase screen; paid downloads, unzips and marks, and deletes. */
@RunWith(RobolectricTestRunner.class)
public class DictionariesActivityTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Screen.server gives a server already started; tearDown stops it.
        server = Screen.server();
    }

    @After
    public void tearDown() {
        // Reset here so a purchase set by one test doesn't carry into the next.
        Billing.setPurchased(false);
        server.stop();
    }

    DictionariesActivity start() throws Exception {
        DictionariesActivity activity = open();
        Screen.waitFor(() -> activity.getDictionaryList().size() == 2);
        return activity;
    }

    DictionariesActivity open() {
        return Robolectric.buildActivity(DictionariesActivity.class,
                DictionariesActivity.Companion.createIntent(Screen.app())).setup().get();
    }

    int icon(RecyclerView list, int position) {
        // getCreatedFromResId gives the drawable's resource id, compared against R.drawable
        // constants.
        return shadowOf(((ImageView) Screen.rowView(list, position).findViewById(R.id.download)).getDrawable()).getCreatedFromResId();
    }

    /** FileDownloader hands its results over with delays: the clock moves on while waiting. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Screen.waitFor(() -> {
            // idleFor moves the clock forward 10 ms and runs tasks now due; a plain idle would
            // leave delayed ones waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void listPurchaseDownloadAndDelete() throws Exception {
        // as the system would: FileDownloader's bind reaches its service, which the manifest declares
        Intent intent = new Intent(Screen.app(), FileDownloadService.SeparateProcessService.class);
        // Looks up the manifest's entry for the service; the package manager throws if it is not
        // declared.
        Screen.app().getPackageManager().getServiceInfo(intent.getComponent(), 0);
        // Any bind to this intent gets the binder of a created SeparateProcessService, so
        // FileDownloader connects.
        shadowOf(Screen.app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(intent));
        DictionariesActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals("English-Russian", ((TextView) Screen.rowView(list, 0).findViewById(R.id.title)).getText().toString());
        // Unpaid, a tap on a dictionary opens PurchaseActivity instead of downloading.
        Screen.rowView(list, 0).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Billing.setPurchased(true);
        Screen.rowView(list, 0).performClick();
        DictionaryFlexibleItem item = activity.getDictionaryList().get(0);
        // The item becomes selected once the download has been unzipped and marked.
        waitFor(item::isSelected);
        File dir = new File(activity.getFilesDir(), "dict/enru");
        // The files are unpacked into dict/enru and the downloaded zip is removed.
        assertTrue(new File(dir, "info.json").exists());
        assertTrue(new File(dir, "data.idx").isFile());
        assertFalse(new File(dir, "enru.zip").exists());

        activity = start();
        list = activity.findViewById(R.id.list);
        // Reopened, the downloaded row shows the delete icon and the other row still shows
        // download.
        assertEquals(R.drawable.ic_delete_grey, icon(list, 0));
        assertEquals(R.drawable.ic_download, icon(list, 1));
        Screen.rowView(list, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertFalse(dir.exists());
        assertFalse(activity.getDictionaryList().get(0).isSelected());
    }

    @Test
    public void serverErrorShowsToastAndFinishes() throws Exception {
        // A /none path on the server gives a non-success response: the activity shows
        // error_response_is_not_success and finishes.
        PreferenceManager.getDefaultSharedPreferences(Screen.app()).edit()
                .putString("server_address", "http://127.0.0.1:" + server.getPort() + "/none").commit();
        DictionariesActivity activity = open();
        Screen.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.error_response_is_not_success), ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails outright; the toast then begins with the
        // error_ prefix.
        server.stop();
        DictionariesActivity offline = open();
        Screen.waitFor(offline::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_)));
    }

    @Test
    public void unzipMakesFoldersOfDirectoryEntries() throws Exception {
        File zip = new File(Screen.app().getCacheDir(), "d.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry comes first; unzip must make it a folder and write "bookname=x",
            // 10 bytes in UTF-8, into it.
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/data.ifo"));
            out.write("bookname=x".getBytes(StandardCharsets.UTF_8));
        }
        File dir = new File(Screen.app().getFilesDir(), "dict/d");
        AppHelper.INSTANCE.unzip(zip.getPath(), dir.getPath());
        assertTrue(new File(dir, "sub").isDirectory());
        assertEquals(10, new File(dir, "sub/data.ifo").length());
    }
}
