package com.ralvatro.apartedgpt;

import android.os.Handler;
import android.os.Looper;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.business.DiskUtils;
import com.ralvatro.apartedgpt.business.ExFatFs;
import com.ralvatro.apartedgpt.business.ExtFs;
import com.ralvatro.apartedgpt.business.F2fsFs;
import com.ralvatro.apartedgpt.business.Fat32Fs;
import com.ralvatro.apartedgpt.business.Filesystem;
import com.ralvatro.apartedgpt.business.NtfsFs;
import com.ralvatro.apartedgpt.business.SwapFs;
import com.ralvatro.apartedgpt.business.UnknownFs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

/**
 * The partition jobs, from behind the root check (which the anti-patch check keeps closed once
 * the main screen is up): the splash installs the tools and scans the disk, then each test runs
 * the Filesystem and Parted work that EditModel and CreateModel run, and reads the disk back.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private LoopDisk disk;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Before
    public void scanDisk() throws Exception {
        AppTest.resetStatics();
        disk = new LoopDisk(256);
        StartApp.runSplash(disk.device, 60);
    }

    @After
    public void detach() throws Exception {
        disk.close();
    }

    private static PartitionGptVO row(int index) {
        return Config.diskGptVO.getListPartitions().get(index);
    }

    private void rescan() {
        Config.diskGptVO = new DiskUtils().getDataDisk(handler);
    }

    private String type(int num) throws Exception {
        return LoopDisk.run("blkid -p -o value -s TYPE " + disk.device + "p" + num + " || true");
    }

    @Test
    public void createAPartitionOnFreeSpaceAndFormatIt() throws Exception {
        PartitionGptVO free = row(3);
        free.setFsFormated("ext4");
        free.setEnd(free.getEnd() - 1048576L);
        PartitionGptVO created = new UnknownFs(free, handler).mkpart();
        rescan();
        assertEquals(3, row(3).getNum());
        assertEquals(created.getStart(), row(3).getStart());
        free.setNum(row(3).getNum());
        new ExtFs(free, handler).mkfs();
        assertEquals("ext4", type(3));
    }

    @Test
    public void deleteAPartition() throws Exception {
        new ExtFs(row(1), handler).delete();
        rescan();
        assertEquals(2, row(1).getNum());
        assertEquals("0", LoopDisk.run("parted -s -m " + disk.device + " print | grep -c '^1:' || true"));
    }

    @Test
    public void formatAsEachFileSystemOfTheFormatDialog() throws Exception {
        PartitionGptVO p = row(2);
        String[][] cases = {{"ext2", "ext2"}, {"ext3", "ext3"}, {"ext4", "ext4"}, {"fat32", "vfat"},
                {"exfat", "exfat"}, {"f2fs", "f2fs"}, {"ntfs", "ntfs"}, {"swap", "swap"}};
        for (String[] c : cases) {
            p.setFsFormated(c[0]);
            Filesystem fs = c[0].startsWith("ext") ? new ExtFs(p, handler) : c[0].equals("fat32") ? new Fat32Fs(p, handler)
                    : c[0].equals("exfat") ? new ExFatFs(p, handler) : c[0].equals("f2fs") ? new F2fsFs(p, handler)
                    : c[0].equals("ntfs") ? new NtfsFs(p, handler) : new SwapFs(p, handler);
            fs.mkfs();
            assertEquals(c[0], c[1], type(2));
        }
    }

    @Test
    public void repairWipeAndUpgrade() throws Exception {
        assertTrue(new ExtFs(row(1), handler).fsck().contains("clean"));
        row(1).setFsFormated("ext2");
        new ExtFs(row(1), handler).mkfs();
        new ExtFs(row(1), handler).upgrade("ext3");
        assertEquals("ext3", type(1));
        row(1).setFsFormated("ext3");
        new ExtFs(row(1), handler).upgrade("ext4");
        assertEquals("ext4", type(1));
        new Fat32Fs(row(2), handler).wipe();
        assertEquals("", type(2));
    }

    /**
     * As ResizePresenter and EditModel.resize set the row: the old size, and the new end less 1 MiB.
     */
    private PartitionGptVO resize(boolean ntfs, long newEnd) throws Exception {
        PartitionGptVO p = row(1);
        p.setOldSize(p.getSize());
        p.setEnd(newEnd - 1048576L);
        p.setSize(p.getEnd() - p.getStart());
        (ntfs ? new NtfsFs(p, handler) : new ExtFs(p, handler)).resize();
        rescan();
        return p;
    }

    private String ext4Blocks() throws Exception {
        return LoopDisk.run("dumpe2fs -h " + disk.device + "p1 2>/dev/null | grep 'Block count' | tr -dc 0-9");
    }

    @Test
    public void growAndShrinkExt4AndNtfs() throws Exception {
        new ExtFs(row(2), handler).delete();
        rescan();
        long end = row(1).getEnd();
        PartitionGptVO grown = resize(false, end + 50 * 1048576L);
        assertTrue(row(1).getEnd() > end);
        assertEquals(String.valueOf((grown.getEnd() - grown.getStart()) / 1024), ext4Blocks());
        PartitionGptVO shrunk = resize(false, end - 20 * 1048576L);
        assertTrue(row(1).getEnd() < end);
        assertEquals(String.valueOf((shrunk.getEnd() - shrunk.getStart()) / 1024), ext4Blocks());
        row(1).setFsFormated("ntfs");
        new NtfsFs(row(1), handler).mkfs();
        end = row(1).getEnd();
        resize(true, end + 30 * 1048576L);
        assertTrue(row(1).getEnd() > end);
        resize(true, end - 10 * 1048576L);
        assertTrue(row(1).getEnd() < end);
        assertEquals("ntfs", type(1));
    }

    @Test
    public void backUpPlainAndCompressedThenFlashBack() throws Exception {
        String plain = new ExtFs(row(1), handler).backup(false);
        File image = new File("/sdcard/AParted/Part_1.img");
        assertEquals(row(1).getSize(), image.length());
        new ExtFs(row(1), handler).backup(true);
        assertTrue(new File("/sdcard/AParted/Part_1.img.lzo").length() > 0);
        row(2).setFsFormated("fat32");
        new Fat32Fs(row(2), handler).flash(false, image.getPath());
        assertEquals("ext4", type(2));
        image.delete();
        new File("/sdcard/AParted/Part_1.img.lzo").delete();
    }

    @Test
    public void toolsFixTheSdCardWithANewTableAndUnmountItsPartitions() throws Exception {
        DiskUtils diskUtils = new DiskUtils(Config.diskGptVO);
        File mountPoint = java.nio.file.Files.createTempDirectory("apartedgpt").toFile();
        LoopDisk.run("mount " + disk.device + "p1 " + mountPoint);
        assertEquals(0, diskUtils.unMount(handler));
        assertEquals("0", LoopDisk.run("grep -c " + disk.device + "p1 /proc/mounts || true"));
        mountPoint.delete();
        diskUtils.fixPartTable();
        diskUtils.setPartTable("msdos");
        rescan();
        assertEquals("MBR", Config.diskGptVO.getTableFormmatted());
        assertEquals(1, Config.diskGptVO.getListPartitions().size());
    }

    @Test
    public void swapOnAndOff() throws Exception {
        row(2).setFsFormated("swap");
        new SwapFs(row(2), handler).mkfs();
        rescan();
        assertEquals("swap", row(2).getFsFormated());
        DiskUtils diskUtils = new DiskUtils(Config.diskGptVO);
        try {
            diskUtils.swap();
            assertTrue(diskUtils.isSwapEnabled());
            diskUtils.swap();
            assertFalse(diskUtils.isSwapEnabled());
        } finally {
            LoopDisk.run("swapoff " + disk.device + "p2 || true");
        }
    }

    /** As CreateModel gets the row from the create panel: type, file system, start and end. */
    private void mkpart(String type, String fs, long startMb, long endMb) throws Exception {
        PartitionGptVO p = new PartitionGptVO();
        p.setCode(Constants.EMPTY);
        p.setType(type);
        p.setFsFormated(fs);
        p.setStart(startMb * 1048576L);
        p.setEnd(endMb * 1048576L - 1048576L);
        new UnknownFs(p, handler).mkpart();
        rescan();
    }

    @Test
    public void mbrPrimaryExtendedLogicalAndNoMoreThanFour() throws Exception {
        new DiskUtils(Config.diskGptVO).setPartTable("msdos");
        rescan();
        mkpart("primary", "ext4", 1, 50);
        mkpart("extended", "", 50, 150);
        mkpart("logical", "fat32", 51, 100);
        mkpart("primary", "ext4", 150, 180);
        String table = LoopDisk.run("parted -s -m " + disk.device + " print | cut -d: -f1 | tr '\\n' ' '");
        assertTrue(table, table.endsWith("1 2 5 3"));
        assertEquals("logical", LoopDisk.run("parted -s " + disk.device + " print | awk '$1==5 {print $5}'"));
        mkpart("primary", "ext4", 180, 210);
        Exception tooMany = assertThrows(Exception.class, () -> mkpart("primary", "ext4", 210, 240));
        assertEquals("Can't create more partitions in MBR.", tooMany.getMessage());
    }
}
