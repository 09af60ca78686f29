/*
 * Formats and checks one partition with two tools taken from the shared tool list, running each as
 * a root shell script. Both operations refuse to run when Config.diskGptVO reports an eMMC disk.
 * Every other partition operation is inherited from Filesystem.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Handler;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

public class F2fsFs extends Filesystem {
    private ExecVo execMfsF2fs;
    private ExecVo execFsckF2Fs;


    public F2fsFs(PartitionGptVO partitionGptVO, Handler mHandler) {

        super(partitionGptVO,mHandler);
        // Entries 4 and 5 of Constants.execVoList supply the format and check commands built
        // below.
        this.execMfsF2fs=Constants.execVoList.get(4);
        this.execFsckF2Fs=Constants.execVoList.get(5);


    }

    @Override
    public void mkfs() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        // The format tool gets only the device path and is run through script_mkfs.sh instead of
        // script.sh.
        cmd=this.execMfsF2fs.getPath()+" "+this.partDevice;
        out=Utils.execScriptSudo(cmd,Config.APP_DIR+"script_mkfs.sh",this.execMfsF2fs.isRequireLibs());
        Log.d("APartedGpt","Fat32Fs mkfs->"+out);
    }

    @Override
    public String fsck() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        // The check output is both logged and returned, so the caller can show the report.
        cmd=this.execFsckF2Fs.getPath()+" -f -a "+this.partDevice;
        out=Utils.execScriptSudo(cmd,Config.APP_DIR+"script.sh",this.execFsckF2Fs.isRequireLibs());
        Log.d("APartedGpt","ExFatFs fsck->"+out);
        return out;
    }

}
