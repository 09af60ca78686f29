/*
 * Runs each job end to end on a fresh 256 MiB loop disk and then reads the disk back with parted,
 * blkid and dumpe2fs through LoopDisk.run. startBehindTheCheck waits for ThreadValidate to set
 * suExec before setting it back. In the other order, the validate thread could overwrite "su"
 * after the test had set it. The helpers tap through the UI with AppTest's clock-advancing clicks.
 * result() polls until one of three end dialogs appears. Row indices count hidden rows, so tests
 * that change the table look rows up by their file system text.
 */
package com.ralvatro.apartedgpt;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.MainUI.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;

/**
 * Each job as a user runs it: the app starts from the splash on the test's own loop device (GPT:
 * 1 ext4 "data", 2 fat32 "media", then free space). Once ThreadValidate has closed the root check
 * (Config.suExec is "sc_kiddie"), the test begins behind it by setting suExec back to "su", then
 * taps the row, the panel's button, the dialog's choice and OK, waits for the result dialog and
 * reads the disk back.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private LoopDisk disk;
    /**
     * Set by startBehindTheCheck; every UI helper reads it, so each test has to call that method
     * first.
     */
    private MainActivity main;

    @Before
    public void freshDisk() throws Exception {
        AppTest.resetStatics();
        disk = new LoopDisk(256);
    }

    @After
    public void detach() throws Exception {
        disk.close();
    }

    private void startBehindTheCheck() throws Exception {
        startBehindTheCheck(disk.device);
    }

    /**
     * ThreadValidate runs on a real thread, so this loop waits in real time, up to 100 × 100 ms =
     * 10 seconds; the assertion fails if the check never ran.
     */
    private void startBehindTheCheck(String device) throws Exception {
        main = AppTest.startApp(device);
        for (int i = 0; i < 100 && !"sc_kiddie".equals(Config.suExec); i++)
            Thread.sleep(100);
        assertEquals("sc_kiddie", Config.suExec);
        Config.suExec = "su";
    }

    private View row(int index) {
        return main.linearLayoutPartitionList.getChildAt(index);
    }

    /** The last shown row whose file system button reads the given text. */
    private int rowOf(String fs) {
        int found = -1;
        for (int i = 0; i < main.linearLayoutPartitionList.getChildCount(); i++)
            if (row(i).getVisibility() == View.VISIBLE
                    && ((TextView) row(i).findViewById(R.id.buttonFsPart)).getText().toString().equals(fs))
                found = i;
        return found;
    }

    /**
     * Looks the id up in the whole activity, so it reaches the open panel's button while only one
     * panel is open.
     */
    private void tap(int id) {
        AppTest.click(main.findViewById(id));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the job to end and returns what it shows: the success dialog's message, the
     * repair report, or the error on the progress dialog.
     */
    private String result() throws Exception {
        // Up to 180 idles. A repair report is checked first, then a success confirmation, then a
        // progress dialog whose button has turned to Close, which is how an error shows. Any other
        // dialog means the job is still running.
        for (int i = 0; i < 180; i++) {
            StartApp.idle(1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog.findViewById(R.id.textViewOutput) != null)
                return text(dialog, R.id.textViewOutput);
            if (dialog.findViewById(R.id.textViewTitleConfirmDialog) != null
                    && text(dialog, R.id.textViewTitleConfirmDialog).equals(main.getString(R.string.success)))
                return text(dialog, R.id.textViewMessageConfirmation);
            if (dialog.findViewById(R.id.textViewMessage) != null
                    && text(dialog, R.id.buttonCancel).equals(main.getString(R.string.close)))
                return text(dialog, R.id.textViewMessage);
        }
        throw new AssertionError("the job did not end");
    }

    /** Formats the row's partition with the Format dialog's check box and returns the result. */
    private String format(int index, int box) throws Exception {
        AppTest.click(row(index));
        tap(R.id.buttonFormat);
        AppTest.tapInDialog(box);
        AppTest.tapInDialog(R.id.buttonOkFormat);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        return result();
    }

    /**
     * blkid -p probes the partition node named disk.device plus "p" plus the number. "|| true"
     * keeps the command's status at success, so a partition with no file system reads back as
     * empty text.
     */
    private String type(int num) throws Exception {
        return LoopDisk.run("blkid -p -o value -s TYPE " + disk.device + "p" + num + " || true");
    }

    /**
     * Reads machine output in bytes. tail drops the first two lines before the partition lines,
     * cut takes one column, and tr joins the rows with spaces. On a fresh disk, column 1 reads "1
     * 2". Column 3 is each end with a trailing "B".
     */
    private String parted(String column) throws Exception {
        return LoopDisk.run("parted -s -m " + disk.device + " unit B print | tail -n +3 | cut -d: -f" + column + " | tr '\\n' ' '");
    }

    @Test
    public void deleteAPartitionThenFormatTheOneAfterIt() throws Exception {
        startBehindTheCheck();
        // The view is kept so that, after the delete, the test can check that its panel closed.
        View deleted = row(1);
        AppTest.click(deleted);
        tap(R.id.buttonDeletePartition);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        assertEquals(main.getString(R.string.partition_deleted), result());
        assertNull(deleted.findViewById(R.id.buttonCancelPartition));
        assertEquals("2", parted("1"));
        // Partition 2 keeps its device node after the table was re-read.
        assertEquals(main.getString(R.string.partition_formatted), format(rowOf("fat32"), R.id.radioButtonExt4));
        assertEquals("ext4", type(2));
    }

    @Test
    public void formatAsEachFileSystemOfTheFormatDialog() throws Exception {
        startBehindTheCheck();
        // The boxes and the blkid names are paired by index; blkid names fat32 "vfat". Each format
        // runs in turn on partition 2 in row 2.
        int[] boxes = {R.id.radioButtonExt2, R.id.radioButtonExt3, R.id.radioButtonF2fs, R.id.radioButtonSwap,
                R.id.radioButtonExfat, R.id.radioButtonNtfs, R.id.radioButtonFat32};
        String[] types = {"ext2", "ext3", "f2fs", "swap", "exfat", "ntfs", "vfat"};
        for (int i = 0; i < boxes.length; i++) {
            // The type name is the assertion message, so a failure shows which file system broke.
            assertEquals(types[i], main.getString(R.string.partition_formatted), format(2, boxes[i]));
            assertEquals(types[i], type(2));
        }
    }

    /** A second USB drive is sdb: its partitions are sdb1, sdb2, with no "p". */
    @Test
    public void formatOnADiskNamedLikeASecondUsbDrive() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("apartedgpt").toFile();
        try {
            // Only sdb and sdb2 are linked, so the format reaches the partition only if its node
            // is built by appending the number with no "p".
            LoopDisk.run("ln -s " + disk.device + " " + dir + "/sdb && ln -s " + disk.device + "p2 " + dir + "/sdb2");
            startBehindTheCheck(dir + "/sdb");
            assertEquals(main.getString(R.string.partition_formatted), format(2, R.id.radioButtonExt4));
            assertEquals("ext4", type(2));
        } finally {
            LoopDisk.run("rm -r " + dir);
        }
    }

    /**
     * Fills the create panel on a free space row, once its opening animation has ended: the type
     * (extended, for fsBox 0), or the file system and whether to format it; then the size, and
     * confirms.
     */
    private String create(int index, int fsBox, String size, boolean format) throws Exception {
        AppTest.click(row(index));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        StartApp.idle(1);
        if (fsBox == 0) {
            AppTest.click(row(index).findViewById(R.id.textViewName));
            // An extended partition is picked from the popup on the name view, so the file system
            // chooser is not used for it.
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.extended, 0);
        } else {
            AppTest.click(row(index).findViewById(R.id.buttonFsPart));
            AppTest.tapInDialog(fsBox);
            AppTest.tapInDialog(R.id.buttonOkTitleFsChoose);
            ((android.widget.CheckBox) row(index).findViewById(R.id.checkBoxFormatCreate)).setChecked(format);
        }
        ((TextView) row(index).findViewById(R.id.textViewSize)).setText(size);
        tap(R.id.buttonOkCreate);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        return result();
    }

    @Test
    public void createAPartitionOnFreeSpaceAndFormatIt() throws Exception {
        startBehindTheCheck();
        // The 50MB partition in free row 3 becomes partition 3, and its format box makes it ext4.
        assertEquals(main.getString(R.string.partition_created), create(3, R.id.radioButtonTitleFsChooseExt4, "50MB", true));
        assertEquals("1 2 3", parted("1"));
        assertEquals("ext4", type(3));
    }

    /**
     * Tools' fix SD card writes a new MBR table. There four primary or extended partitions fit,
     * and logical ones go in the extended space and get their file system too.
     */
    @Test
    public void fixSdCardWithAnMbrTableThenPrimaryExtendedLogicalAndNoMoreThanFour() throws Exception {
        startBehindTheCheck();
        AppTest.menu(R.id.action_tools);
        AppTest.tapInDialog(R.id.buttonFixSdcard);
        AppTest.tapInDialog(R.id.checkBoxMSDOS);
        AppTest.tapInDialog(R.id.buttonOkSetPart);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        // The disk is rescanned after the fix, so the table type reads MBR.
        assertEquals(main.getString(R.string.dev_fixed), result());
        assertEquals("MBR", Config.diskGptVO.getTableFormmatted());
        String free = main.getString(R.string.empty_space_str);
        String created = main.getString(R.string.partition_created);
        int ext4 = R.id.radioButtonTitleFsChooseExt4;
        // In order this builds primary 1 (50MB), extended 2 (100MB) and logical 5 (40MB, fat32,
        // formatted), which is why blkid reads vfat on partition 5.
        assertEquals(created, create(rowOf(free), ext4, "50MB", false));
        assertEquals(created, create(rowOf(free), 0, "100MB", false));
        String extendedFree = main.getString(R.string.empty_extended_space_str);
        assertEquals(created, create(rowOf(extendedFree), R.id.radioButtonTitleFsChooseFat32, "40MB", true));
        assertEquals("vfat", type(5));
        // Without alignment (Settings), the next logical partition starts right after the first,
        // and parted moves it a sector on, past its EBR.
        AppTest.menu(R.id.action_settings_dialog);
        // Tapping the check box toggles alignment, and saving stores that setting before the next
        // create.
        AppTest.tapInDialog(R.id.checkBoxAlignmentOptimization);
        AppTest.tapInDialog(R.id.buttonSaveSettings);
        assertEquals(created, create(rowOf(extendedFree), R.id.radioButtonTitleFsChooseFat32, "20MB", false));
        assertEquals(created, create(rowOf(free), ext4, "20MB", false));
        assertEquals(created, create(rowOf(free), ext4, "20MB", false));
        // Sorted by start: logicals 5 and 6 sit inside extended 2, before primaries 3 and 4 placed
        // after it.
        assertEquals("1 2 5 6 3 4", parted("1"));
        assertEquals("logical", LoopDisk.run("parted -s " + disk.device + " print | awk '$1==5 {print $5}'"));
        // With 1 to 4 used as primary or extended, a further primary is refused and the error is
        // returned.
        assertEquals("Can't create more partitions in MBR.", create(rowOf(free), ext4, "20MB", false));
    }

    @Test
    public void repairShowsTheCheckReport() throws Exception {
        startBehindTheCheck();
        AppTest.click(row(1));
        tap(R.id.buttonRepair);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        // The report is the check tool's output, and on an unchanged ext4 it contains "clean".
        assertTrue(result().contains("clean"));
    }

    @Test
    public void wipeErasesThePartition() throws Exception {
        startBehindTheCheck();
        AppTest.click(row(2));
        tap(R.id.buttonWipe);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        assertEquals(main.getString(R.string.partition_wiped), result());
        // After the wipe blkid finds no signature, so type reads back empty.
        assertEquals("", type(2));
    }

    @Test
    public void upgradeExt2ToExt3ToExt4() throws Exception {
        // Partition 1 is made ext2 before start, so the scan sees ext2; the loop then upgrades it
        // to ext3 and then to ext4.
        LoopDisk.run("mkfs.ext2 -q -F " + disk.device + "p1");
        startBehindTheCheck();
        int[] boxes = {R.id.radioButtonExt3Upgrade, R.id.radioButtonExt4Upgrade};
        String[] types = {"ext3", "ext4"};
        for (int i = 0; i < boxes.length; i++) {
            AppTest.click(row(1));
            tap(R.id.buttonUpgrade);
            AppTest.tapInDialog(boxes[i]);
            AppTest.tapInDialog(R.id.buttonOkUpgrade);
            AppTest.tapInDialog(R.id.buttonOkConfirmation);
            assertEquals(main.getString(R.string.partition_upgraded), result());
            assertEquals(types[i], type(1));
        }
    }

    /** Resizes partition 1 in the resize panel and returns its new end, read back with parted. */
    private long resize(String size) throws Exception {
        AppTest.click(row(1));
        tap(R.id.buttonResize);
        ((TextView) row(1).findViewById(R.id.textViewSize)).setText(size);
        tap(R.id.buttonOkCreate);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        // The resize panel closes as the job starts.
        assertFalse(main.resizingPartition);
        assertEquals(main.getString(R.string.partition_resized), result());
        // Column 3 of partition 1's line is its end, such as "157286399B", which is parsed once
        // the "B" is removed.
        return Long.parseLong(parted("3").replace("B", ""));
    }

    private long ext4Bytes() throws Exception {
        // Multiplies the block count by 1024. For example, 81920 blocks give 83886080 bytes, which
        // is 80 MiB.
        return 1024 * Long.parseLong(LoopDisk.run("dumpe2fs -h " + disk.device + "p1 2>/dev/null | grep 'Block count' | tr -dc 0-9"));
    }

    @Test
    public void resizeGrowsAndShrinksExt4AndNtfs() throws Exception {
        // Partition 2 is removed before start, so partition 1 has free space to grow into.
        LoopDisk.run("parted -s " + disk.device + " rm 2");
        startBehindTheCheck();
        long start = 1048576L;
        long end = resize("150MB");
        assertTrue(end > 140000000L);
        // Partition size is end + 1 - start; the file system size must match it within 1 MiB. For
        // example, an end of 157286399 gives 156237824.
        assertEquals(end + 1 - start, ext4Bytes(), 1048576L);
        end = resize("80MB");
        assertTrue(end < 90000000L);
        assertEquals(end + 1 - start, ext4Bytes(), 1048576L);
        // Reformatted to ntfs, which is then grown and shrunk with looser bounds on the end.
        assertEquals(main.getString(R.string.partition_formatted), format(1, R.id.radioButtonNtfs));
        assertTrue(resize("120MB") > 110000000L);
        assertTrue(resize("60MB") < 70000000L);
        assertEquals("ntfs", type(1));
    }

    /**
     * Depth-first search of the view tree; returns the first ListView found, or null.
     */
    private static android.widget.ListView listIn(View view) {
        if (view instanceof android.widget.ListView)
            return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void pick(Dialog picker, String name) {
        android.widget.ListView list = listIn(picker.getWindow().getDecorView());
        // Clicks each item whose text starts with name, such as the "AParted/" folder and then the
        // image file.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().startsWith(name))
                org.robolectric.Shadows.shadowOf(list).performItemClick(i);
    }

    private String backup(boolean compressed) throws Exception {
        AppTest.click(row(1));
        tap(R.id.buttonBackup);
        if (compressed)
            AppTest.tapInDialog(R.id.radioButtonCompressBackup);
        AppTest.tapInDialog(R.id.buttonOkBackup);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        return result();
    }

    @Test
    public void backUpPlainAndLzopThenFlashTheLzopImageBack() throws Exception {
        // Backups land in /sdcard/AParted, named after partition 1; finally deletes both files
        // even if an assertion fails.
        File image = new File("/sdcard/AParted/Part_1.img"), lzo = new File("/sdcard/AParted/Part_1.img.lzo");
        try {
            startBehindTheCheck();
            assertTrue(backup(false).endsWith(main.getString(R.string.partition_backup_success)));
            // A plain backup is a raw copy, so its length equals partition 1's size in bytes.
            assertEquals(Config.diskGptVO.getListPartitions().get(1).getSize(), image.length());
            assertTrue(backup(true).endsWith(main.getString(R.string.partition_backup_success)));
            assertTrue(lzo.length() > 0 && lzo.length() < image.length());
            // wipefs removes the ext4 signature, so finding ext4 after the flash shows the image
            // was written back.
            LoopDisk.run("wipefs -a " + disk.device + "p1");
            AppTest.click(row(1));
            tap(R.id.buttonFlash);
            AppTest.tapInDialog(R.id.buttonOk);
            Dialog picker = ShadowDialog.getLatestDialog();
            pick(picker, "AParted/");
            pick(picker, lzo.getName());
            // The picker's confirm button is found by its "Select" label among the dialog's
            // touchable views.
            for (View v : picker.getWindow().getDecorView().getTouchables())
                if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals("Select"))
                    AppTest.click(v);
            assertEquals(main.getString(R.string.flash_edit_tool), text(ShadowDialog.getLatestDialog(), R.id.textViewTitleConfirmDialog));
            AppTest.tapInDialog(R.id.buttonOkConfirmation);
            assertEquals(main.getString(R.string.partition_flash_success), result());
            assertEquals("ext4", type(1));
        } finally {
            image.delete();
            lzo.delete();
        }
    }

    private String swap() throws Exception {
        AppTest.menu(R.id.action_tools);
        AppTest.tapInDialog(R.id.buttonSwap);
        // The confirmation opens a little after the tap, so this idles up to 30 times until its OK
        // button exists.
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkConfirmation) == null; i++)
            StartApp.idle(1);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        return result();
    }

    @Test
    public void toolsSwapOnAndOff() throws Exception {
        // Partition 2 is given a swap signature before start; the final swapoff makes sure no swap
        // stays on after the test.
        LoopDisk.run("mkswap " + disk.device + "p2");
        try {
            startBehindTheCheck();
            assertEquals(main.getString(R.string.swap_enabled), swap());
            assertEquals("1", LoopDisk.run("grep -c " + disk.device + "p2 /proc/swaps || true"));
            assertEquals(main.getString(R.string.swap_disabled), swap());
            assertEquals("0", LoopDisk.run("grep -c " + disk.device + "p2 /proc/swaps || true"));
        } finally {
            LoopDisk.run("swapoff " + disk.device + "p2 || true");
        }
    }

    private String unmount() throws Exception {
        AppTest.menu(R.id.action_tools);
        AppTest.tapInDialog(R.id.buttonUnmount);
        AppTest.tapInDialog(R.id.buttonOkConfirmation);
        return result();
    }

    /**
     * Only the disk's own mount points are unmounted, not another one whose line holds the digits
     * of a partition's major and minor numbers; a busy one is reported as an error.
     */
    @Test
    public void toolsUnmountThePartitions() throws Exception {
        File mountPoint = java.nio.file.Files.createTempDirectory("apartedgpt").toFile();
        // The directory name holds fields 5 and 6 of ls -l for partition 1. For a block node these
        // are its major and minor numbers, so a node listed "7, 1" gives "media7,1" plus a random
        // suffix. That puts the same digits into the line this tmpfs mount has in /proc/mounts.
        File other = java.nio.file.Files.createTempDirectory("media"
                + LoopDisk.run("ls -l " + disk.device + "p1 | awk '{print $5 $6}'")).toFile();
        Process busy = null;
        try {
            startBehindTheCheck();
            LoopDisk.run("mount " + disk.device + "p1 " + mountPoint + " && mount -t tmpfs tmpfs " + other);
            assertEquals(main.getString(R.string.sdcard_unmounted), unmount());
            assertEquals("0", LoopDisk.run("grep -c " + disk.device + "p1 /proc/mounts || true"));
            assertEquals("1", LoopDisk.run("grep -c ' " + other + " ' /proc/mounts || true"));
            LoopDisk.run("mount " + disk.device + "p1 " + mountPoint);
            // A process whose working directory is inside the mount keeps it busy, so the unmount
            // fails.
            busy = new ProcessBuilder("sleep", "600").directory(mountPoint).start();
            assertEquals(main.getString(R.string.error_unmounting) + "-4", unmount());
            // No success dialog follows the error.
            StartApp.idle(4);
            assertEquals(main.getString(R.string.error_unmounting) + "-4", result());
        } finally {
            // The busy process is killed first, since the unmounts could not succeed while it
            // still holds the mount point.
            if (busy != null)
                busy.destroyForcibly().waitFor();
            LoopDisk.run("umount " + mountPoint + " " + other + " 2>/dev/null || true");
            mountPoint.delete();
            other.delete();
        }
    }
}
