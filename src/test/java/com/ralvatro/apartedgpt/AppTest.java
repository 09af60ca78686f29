/*
 * Runs the app under Robolectric against a real loop device for each test; LoopDisk(256) builds a
 * 256 MiB disk, as the 200 MiB USB check shows. startApp goes through the splash to MainActivity.
 * The helpers move the clock on two seconds before each tap and idle the main looper afterwards,
 * so posted work has run before the next assertion. The tests cover what the scan finds, the root
 * check, the refusal that follows the anti-patch check, the edit and create panels, changing
 * device, saving settings, the tutorial, the header and units, and two jobs that stop before
 * changing the disk.
 */
package com.ralvatro.apartedgpt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.ralvatro.apartedgpt.ChangeDeviceUI.ChangeDevicePresenter;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.ShellTools.ShellOld;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.business.ThreadValidate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * A new disk is created before each test and closed after it, so no test sees another test's
     * partitions.
     */
    private LoopDisk disk;

    /**
     * Each test is a fresh start of the app: the static state that a new process would have.
     */
    @Before
    public void freshStart() throws Exception {
        // Static fields outlive a test in the same JVM, so values changed by an earlier test, such
        // as suExec set to "sc_kiddie", are reset first.
        resetStatics();
        disk = new LoopDisk(256);
    }

    /**
     * Shared with JobsTest. It restores root, settings and shell defaults, and empties
     * Constants.execVoList so no list entries from an earlier test remain.
     */
    static void resetStatics() {
        Config.suExec = "su";
        Config.HIDE_SMALL_PARTITIONS = true;
        Config.EMMC_DEVICE = "/dev/block/mmcblk0";
        Config.USB_DEVICE = "/dev/block/sda";
        Constants.execVoList.clear();
        ShellOld.setShell("su");
        com.ralvatro.apartedgpt.MainUI.MainPresenter.FORMAT_DATA_TYPE = 2;
    }

    @After
    public void detach() throws Exception {
        disk.close();
    }

    /**
     * Runs the splash on the given device and takes the intent it started. The class-name check
     * fails early if the splash ended anywhere but MainActivity. setup() then creates, starts and
     * resumes the main activity with that intent.
     */
    static MainActivity startApp(String device) throws Exception {
        Intent next = StartApp.runSplash(device, 60);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StartApp.idle(1);
        return main;
    }

    /**
     * The row index counts hidden rows too, so row 0 is the hidden gap and row 1 is partition 1.
     */
    private static String rowText(MainActivity main, int row, int id) {
        return ((TextView) main.linearLayoutPartitionList.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Always acts on the newest dialog, so call it only after the wanted dialog has opened.
     */
    static void tapInDialog(int id) {
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /**
     * Uses the static menu, which exists only after MainActivity has built its options menu;
     * performIdentifierAction acts as if that item were chosen.
     */
    static void menu(int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ChangeDevicePresenter.menu.performIdentifierAction(id, 0);
    }

    /**
     * The clock moves two seconds before the click, and the looper is idled afterwards, so
     * listeners' posted messages run before the caller checks anything.
     */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashScansTheDiskAndMainListsItsPartitions() throws Exception {
        MainActivity main = startApp(disk.device);
        List<PartitionGptVO> rows = Config.diskGptVO.getListPartitions();
        // The 1 MiB gap before partition 1 is a row too, hidden as a small partition.
        assertEquals(4, rows.size());
        assertEquals(Constants.EMPTY, rows.get(0).getCode());
        // Hidden because resetStatics turns HIDE_SMALL_PARTITIONS on.
        assertEquals(View.GONE, main.linearLayoutPartitionList.getChildAt(0).getVisibility());
        assertEquals(1, rows.get(1).getNum());
        assertEquals(1048576L, rows.get(1).getStart());
        assertEquals(104857599L, rows.get(1).getEnd());
        // The size is end minus start plus one: 104857599 - 1048576 + 1 = 103809024, which is 99
        // MiB.
        assertEquals(103809024L, rows.get(1).getSize());
        assertEquals("ext4", rows.get(1).getFsFormated());
        assertEquals("data", rows.get(1).getName());
        assertEquals("fat32", rows.get(2).getFsFormated());
        assertEquals(Constants.EMPTY, rows.get(3).getCode());
        assertEquals(4, main.linearLayoutPartitionList.getChildCount());
        assertEquals("ext4", rowText(main, 1, R.id.buttonFsPart));
        assertEquals("media", rowText(main, 2, R.id.textViewName));
        assertEquals("Free space", rowText(main, 3, R.id.buttonFsPart));
        assertEquals("Disk " + disk.device + ":", ((TextView) main.findViewById(R.id.textViewDisk)).getText().toString());
    }

    @Test
    public void checkRootRunsIdAsRootAndAShellThatCannotRunThrows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Config(activity).buildConfig();
        // Passes while suExec is "su", as resetStatics set it.
        assertTrue(Config.checkRoot(5));
        // sudo reads the static shell; the path cannot be started, so exec fails and the
        // IOException comes back as ShellException. resetStatics restores "su" for the next test.
        ShellOld.setShell("/nonexistent/su");
        assertThrows(ShellOld.ShellException.class, () -> ShellOld.sudo("id"));
    }

    @Test
    public void afterTheFailedAntiPatchCheckRootIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Config(activity).buildConfig();
        // run() is called directly on the test thread, so the check finishes before the assertion;
        // here it fails and sets suExec.
        new ThreadValidate(null).run();
        assertEquals("sc_kiddie", Config.suExec);
        assertFalse(Config.checkRoot(5));
    }

    @Test
    public void aTapOnARowOpensTheEditOrCreatePanel() throws Exception {
        MainActivity main = startApp(disk.device);
        // Row 1 is partition 1 and opens the edit panel with its delete button; row 3 is free
        // space and opens the create panel.
        click(main.linearLayoutPartitionList.getChildAt(1));
        assertTrue(main.editingPartition);
        assertNotNull(main.linearLayoutPartitionList.getChildAt(1).findViewById(R.id.buttonDeletePartition));
        click(main.findViewById(R.id.buttonCancelPartition));
        assertFalse(main.editingPartition);
        click(main.linearLayoutPartitionList.getChildAt(3));
        assertTrue(main.creatingPartition);
        assertNotNull(main.linearLayoutPartitionList.getChildAt(3).findViewById(R.id.buttonOkCreate));
        // A size that does not fit in the free space is refused before any job starts.
        click(main.linearLayoutPartitionList.getChildAt(3).findViewById(R.id.buttonFsPart));
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        click(chooser.findViewById(R.id.radioButtonTitleFsChooseExt4));
        click(chooser.findViewById(R.id.buttonOkTitleFsChoose));
        ((TextView) main.linearLayoutPartitionList.getChildAt(3).findViewById(R.id.textViewSize)).setText("5GB");
        // 5GB is larger than the free space at the end of the 256 MiB disk, so the create is
        // refused with the wrong-size message in a confirmation dialog.
        click(main.findViewById(R.id.buttonOkCreate));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessageConfirmation);
        assertEquals(main.getString(R.string.wrong_size_value), message.getText().toString());
    }

    @Test
    public void changeDeviceScansTheUsbDevice() throws Exception {
        // A second 200 MiB disk, closed by try-with-resources even when an assertion fails.
        try (LoopDisk usb = new LoopDisk(200)) {
            MainActivity main = startApp(disk.device);
            Config.setUsbDevice(usb.device);
            menu(R.id.action_change_device);
            tapInDialog(R.id.buttonUsbDevice);
            // The progress dialog shows the busy GIF.
            android.view.ViewGroup busy = ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutProgressUndetermined);
            // The GIF view's measured width is its bitmap's width.
            assertEquals(48, busy.getChildAt(0).getMeasuredWidth());
            // Idles up to 100 times until the progress dialog closes, which the handler does once
            // the scan finishes.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++)
                StartApp.idle(1);
            assertEquals(usb.device, Config.DEVICE);
            assertEquals("Disk " + usb.device + ":", ((TextView) main.findViewById(R.id.textViewDisk)).getText().toString());
            assertEquals(4, main.linearLayoutPartitionList.getChildCount());
            // 200 MiB is 200 × 1024 × 1024 = 209715200 bytes.
            assertEquals(200L * 1024 * 1024, Config.diskGptVO.getSize());
        }
    }

    @Test
    public void settingsAreStoredAndReadBackAtTheNextStart() throws Exception {
        MainActivity main = startApp(disk.device);
        menu(R.id.action_settings_dialog);
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        ((TextView) settings.findViewById(R.id.editTextUsbDevice)).setText("/dev/sdz");
        ((TextView) settings.findViewById(R.id.editTextInternalMemoryDevice)).setText("/dev/mmcblk9");
        ((android.widget.CheckBox) settings.findViewById(R.id.checkBoxHideSmallPart)).setChecked(false);
        // The privacy policy and the tutorial open on top of the settings dialog; the settings
        // reference is kept, so save is still tapped in that dialog.
        click(settings.findViewById(R.id.buttonPrivacyPolicy));
        android.webkit.WebView policy = ShadowDialog.getLatestDialog().findViewById(R.id.webViewPdf);
        assertTrue(shadowOf(policy).getLastLoadDataWithBaseURL().data.contains("Privacy Policy"));
        click(settings.findViewById(R.id.buttonShowTutorial));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textViewTipTutorial));
        click(settings.findViewById(R.id.buttonSaveSettings));
        // The hidden 1 MiB gap shows now.
        assertEquals(View.VISIBLE, main.linearLayoutPartitionList.getChildAt(0).getVisibility());
        // The statics are blanked so that buildConfig can only get them back from the stored
        // preferences; DEVICE still reads the first disk because it was never changed.
        Config.USB_DEVICE = Config.EMMC_DEVICE = "";
        Config.HIDE_SMALL_PARTITIONS = true;
        new Config(main).buildConfig();
        assertEquals("/dev/sdz", Config.USB_DEVICE);
        assertEquals("/dev/mmcblk9", Config.EMMC_DEVICE);
        assertEquals(disk.device, Config.DEVICE);
        assertFalse(Config.HIDE_SMALL_PARTITIONS);
    }

    @Test
    public void theTutorialShowsItsTipsAndCanBeHiddenForGood() throws Exception {
        MainActivity main = startApp(disk.device);
        // Right after startApp the newest dialog is the tutorial that opens on start.
        android.app.Dialog tutorial = ShadowDialog.getLatestDialog();
        TextView tip = tutorial.findViewById(R.id.textViewTipTutorial);
        assertEquals(main.getString(R.string.tip_1), tip.getText().toString());
        click(tutorial.findViewById(R.id.buttonNextTutorial));
        assertEquals(main.getString(R.string.tip_2), tip.getText().toString());
        click(tutorial.findViewById(R.id.checkBoxShowOnStartTutorial));
        click(tutorial.findViewById(R.id.buttonCancelTutorial));
        assertFalse(tutorial.isShowing());
        // The default passed is true, so reading false shows the value was actually written.
        assertFalse(main.getSharedPreferences("APartedGpt", 0).getBoolean("SHOW_TUTORIAL", true));
    }

    @Test
    public void headerToggleUnitsAndExitDialog() throws Exception {
        MainActivity main = startApp(disk.device);
        menu(R.id.action_header);
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutHeaderDisk).getVisibility());
        click(main.findViewById(R.id.checkBoxbytes));
        // In sectors of 512 bytes, the start of 1048576 bytes is 1048576 / 512 = 2048 sectors.
        assertEquals("1048576b", rowText(main, 1, R.id.textViewStart));
        click(main.findViewById(R.id.checkBoxSectors));
        assertEquals("2048s", rowText(main, 1, R.id.textViewStart));
        // Checking sectors unchecks bytes, so only one unit is active at a time.
        assertFalse(((android.widget.CheckBox) main.findViewById(R.id.checkBoxbytes)).isChecked());
        click(main.findViewById(R.id.checkBoxSectors));
        // Back first asks for confirmation; the activity finishes only after OK.
        main.onBackPressed();
        tapInDialog(R.id.buttonOkConfirmation);
        assertTrue(main.isFinishing());
    }

    /**
     * The anti-patch stand-in always fails, so a job that needs root stops at the root check with
     * the su error, and the disk stays as it was.
     */
    @Test
    public void aDeleteConfirmedOnTheMainScreenEndsAtTheRootCheck() throws Exception {
        MainActivity main = startApp(disk.device);
        click(main.linearLayoutPartitionList.getChildAt(1));
        click(main.findViewById(R.id.buttonDeletePartition));
        tapInDialog(R.id.buttonOkConfirmation);
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        TextView message = progress.findViewById(R.id.textViewMessage);
        // Idles up to 60 times until the progress dialog shows the su error.
        for (int i = 0; i < 60 && !message.getText().toString().equals(main.getString(R.string.su_error)); i++)
            StartApp.idle(1);
        assertEquals(main.getString(R.string.su_error), message.getText().toString());
        // parted still lists partition 1, so the disk was not changed.
        assertTrue(LoopDisk.run("parted -s -m " + disk.device + " print | grep -c '^1:'").equals("1"));
        // The error closed the panel, so the next tap on a row opens that row's panel.
        assertNull(main.linearLayoutPartitionList.getChildAt(1).findViewById(R.id.buttonDeletePartition));
        click(main.linearLayoutPartitionList.getChildAt(2));
        assertNotNull(main.linearLayoutPartitionList.getChildAt(2).findViewById(R.id.buttonDeletePartition));
    }

    /** A file system picked in the Format dialog counts only once the format is confirmed. */
    @Test
    public void aFormatThatIsNotConfirmedLeavesThePartitionAsItWas() throws Exception {
        MainActivity main = startApp(disk.device);
        click(main.linearLayoutPartitionList.getChildAt(1));
        click(main.findViewById(R.id.buttonFormat));
        // After choosing fat32 and OK, the confirmation shows fat32; cancelling it must leave the
        // partition as it was.
        tapInDialog(R.id.radioButtonFat32);
        tapInDialog(R.id.buttonOkFormat);
        TextView fs = ShadowDialog.getLatestDialog().findViewById(R.id.textViewInfoFsValue);
        assertEquals("fat32", fs.getText().toString());
        tapInDialog(R.id.buttonCancelConfirmation);
        // ext4 can be resized, so the resize panel opens.
        click(main.findViewById(R.id.buttonResize));
        assertTrue(main.resizingPartition);
    }
}
