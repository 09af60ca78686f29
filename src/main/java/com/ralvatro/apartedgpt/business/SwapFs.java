/*
 * Formats a partition as swap by running busybox mkswap on partDevice through the sudo script
 * runner and logging the output. eMMC disks are refused first, and every other operation comes
 * from Filesystem.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Handler;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

/**
 * SwapFs.java
 *
 * mkfs
 */
public class SwapFs extends Filesystem {

    // <editor-fold defaultstate="collapsed" desc="Constructors Methods">

    public SwapFs(PartitionGptVO partitionGptVO, Handler handler) {
        super(partitionGptVO, handler);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Interitance Methods">
    @Override
    public void mkfs() throws Exception {
        // The eMMC guard comes first, so nothing runs on such disks.
        if (Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);

        //MKSWAP
        Log.d("APartedGpt", "SwapFs mkfs->" + Utils.execScriptSudo(execBusybox.getPath() + " mkswap " + partDevice,
                Config.APP_DIR + "script_mkfs.sh",
                execBusybox.isRequireLibs()));
    }
    // </editor-fold>
}
