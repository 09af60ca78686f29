/*
 * Formats a partition with the busybox mkfs.vfat applet and checks it with the tool at index 10 of
 * the shared tool list. Each command runs as a root shell script and is refused on eMMC disks, and
 * other operations come from Filesystem.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Handler;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

public class Fat32Fs extends Filesystem {
    private ExecVo execFscMsdos;

    public Fat32Fs(PartitionGptVO partitionGptVO, Handler mHandler) {

        super(partitionGptVO,mHandler);
        this.execFscMsdos=Constants.execVoList.get(10);


    }

    @Override
    public void mkfs() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        // Formatting uses the busybox entry inherited from Filesystem, so its require-libs flag
        // decides how the script is run.
        cmd=execBusybox.getPath()+" mkfs.vfat "+this.partDevice;
        out=Utils.execScriptSudo(cmd,Config.APP_DIR+"script_mkfs.sh",this.execBusybox.isRequireLibs());
        Log.d("APartedGpt","Fat32Fs mkfs->"+out);
    }

    @Override
    public String fsck() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        // The check tool gets -f -y before the device, and its output is returned for display.
        cmd=this.execFscMsdos.getPath()+" -f -y "+this.partDevice;
        out=Utils.execScriptSudo(cmd,Config.APP_DIR+"script.sh",this.execFscMsdos.isRequireLibs());
        Log.d("APartedGpt","Fat32Fs fsck->"+out);
        return out;
    }

}
