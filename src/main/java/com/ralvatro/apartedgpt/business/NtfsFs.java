/*
 * Formats, checks and resizes an NTFS partition on top of the generic Filesystem base. Each step
 * runs an external tool from the shared executable list against partDevice through the sudo script
 * runner. resize() ties the steps together: it checks the volume, asks the resize tool for the
 * smallest size the data allows, then orders the filesystem and partition resizes by direction.
 * The inherited cmd and out fields carry each command and its output between the methods, and
 * progress updates go to mHandler.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Handler;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

import java.io.File;

/**
 * NTFSFilesystem.class
 * <p/>
 * mkfs
 * fsck
 * resize
 */

public class NtfsFs extends Filesystem {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    private ExecVo execMkNtfs = Constants.execVoList.get(15);
    /**
     * Executable at index 16 of the shared list; fsck() runs it with "-d".
     */
    private ExecVo execFsckNtfs = Constants.execVoList.get(16);
    /**
     * Executable at index 17 of the shared list, used both to query the minimum size ("-m") and to
     * resize ("-s").
     */
    private ExecVo execNtfsresize = Constants.execVoList.get(17);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors Methods">
    public NtfsFs(PartitionGptVO partitionGptVO, Handler handler) {
        // All state, including partDevice and mHandler, is set up by the base constructor.
        super(partitionGptVO, handler);

    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Interitance Methods">

    @Override
    public void mkfs() throws Exception {
        // Disks flagged as eMMC are refused before anything is run, with the base class's
        // errorEmmc message.
        if (Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        Log.d("APartedGpt", "NtfsFs mkfs->" + Utils.execScriptSudo(execMkNtfs.getPath() + " -f " + partDevice,
                Config.APP_DIR + "script_mkfs.sh", execMkNtfs.isRequireLibs()));
    }

    /**
     * Returns the raw tool output rather than interpreting it; resize() calls this only for its
     * side effect.
     */
    @Override
    public String fsck() throws Exception {
        if (Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        // The command is stored in the inherited cmd field, so it is overwritten by the next step
        // that sets cmd.
        cmd = execFsckNtfs.getPath() + " -d " + partDevice;
        out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script.sh", execFsckNtfs.isRequireLibs());
        Log.d("APartedGpt", "NtfsFs fsck->" + out);
        return out;
    }

    @Override
    public void resize() throws Exception {

        DiskUtils diskUtils = new DiskUtils();
        //Check filesystem NTFS
        fsck();
        // Despite the name, the value is in bytes. A result of 0 means the tool's output lacked
        // the minimum-size line, so the check below always passes.
        long minShrinkSizeMb = getMinShrinkSizeMb();
        // getSize() is the requested new size in bytes, the same unit as the minimum.
        if (partitionGptVO.getSize() < minShrinkSizeMb) {
            throw new Exception("Error resizing partition, the new size is too small.\nMinimum size:" + minShrinkSizeMb + "bytes\n" +
                    "Add more size to the new partition please.");
        }

        // Direction decides the order. When shrinking, the filesystem must be made smaller before
        // the partition is cut down under it. When growing, the partition must exist at the new
        // size before the filesystem can expand into it.
        if (partitionGptVO.getSize() < partitionGptVO.getOldSize()) {
            //NTFS resize + parted resize
            //Resize NTFS
            ntfsResize();
            // Progress in this branch runs 50, 60, 70.
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 50);
            //Resize Partition
            sendMessageIntString(mHandler, "Resizing partition...");
            // Partition resize in the base class, using the new end stored in partitionGptVO.
            super.resize();
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 60);
            //Umount partition
            diskUtils.unMount(mHandler);
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 70);
            //Sync
            diskUtils.sync();

        } else {
            //Parted resize + NTFS resize
            //Resize partition
            sendMessageIntString(mHandler, "Resizing partition...");
            super.resize();
            // Progress in this branch runs 45, 50, 55, 60, 70.
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 45);
            //Umount partition
            diskUtils.unMount(mHandler);
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 50);
            //Sync
            diskUtils.sync();
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 55);
            // Two-second pause after the sync, before the partition is unmounted again and the
            // filesystem is resized.
            Thread.sleep(2000);

            //Umount partition
            diskUtils.unMount(mHandler);
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 60);
            //Resize NTFS
            ntfsResize();
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 70);
            //Sync
            diskUtils.sync();
        }

        // Logs whichever command and output were last stored in the shared cmd and out fields.
        Log.d("APartedGpt", "resize:" + cmd + "->\n" + out);
    }

// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Private Methods">

    private void ntfsResize() throws Exception {
        // The confirmation answer is written to a file so the tool's stdin can be redirected from
        // it, letting it run without a terminal.
        sendMessageIntString(mHandler, "Resizing filesystem...");
        Utils.createFile("y\n", Config.APP_DIR + "y", false);
        // Size is passed in kibibytes. For example, 1073741824 bytes becomes "1048576k"; integer
        // division drops any remainder below 1024 bytes.
        cmd = execNtfsresize.getPath() + " -s " + partitionGptVO.getSize() / 1024 + "k" + " -f " + partDevice + "<" + Config.APP_DIR + "y";
        out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_resize.sh", execNtfsresize.isRequireLibs());
        File f = new File(Config.APP_DIR + "y");
        // The answer file is removed before the output is checked, so it is removed whether or not
        // the resize succeeded.
        if (f.exists()) f.delete();
        // Success is judged only by this text in the output; anything else, including an empty
        // result, becomes an exception carrying the full output.
        if (!out.contains("Successfully resized NTFS on device")) {
            throw new Exception("Error resizing partition:" + out);
        }
    }

    /**
     * Gets the min size (bytes) to shrink an NTFS partition.
     */
    private long getMinShrinkSizeMb() throws Exception {
        try {
            sendMessageIntString(mHandler, "Checking min size...");
            cmd = execNtfsresize.getPath() + " -m " + partDevice;
            out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_resize.sh", execNtfsresize.isRequireLibs());
            if (out.contains("Minsize (in MB):")) {
                // Takes everything after the Minsize label's colon. For example "Minsize (in MB):
                // 512" gives 512 * 1024 * 1024 = 536870912 bytes.
                return Long.valueOf(out.substring(out.indexOf(":", out.indexOf("Minsize (in MB):")) + 1).trim()) * 1024 * 1024;
            } else if (out.contains("Run chkdsk /f and please try again")) {
                // This output is treated as a volume needing repair, and resizing is refused.
                throw new Exception("Ntfs partition has dirty flag, check/repair it before resize.");
            } else return 0;
        } catch (Exception ex) {
            // Every failure, including the dirty-flag one, is rethrown with its message kept and a
            // cause tagged "getMinShrinkSizeMb".
            throw new Exception(ex.getMessage(), new Throwable("getMinShrinkSizeMb"));
        }
    }

    // </editor-fold>


}
