/*
 * Formats and checks one partition with tools taken from indexes 6 and 7 of the shared tool list.
 * Both are run as root scripts and refused on eMMC disks, and every other operation is inherited
 * from Filesystem.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Handler;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

public class HpfsFs extends Filesystem {
    Gdisk gdisk;
    ExecVo execNewfs_hfs;
    ExecVo execFscHfs;


    public HpfsFs(PartitionGptVO partitionGptVO, Handler mHandler) {

        super(partitionGptVO,mHandler);
        this.execNewfs_hfs=Constants.execVoList.get(6);
        this.execFscHfs=Constants.execVoList.get(7);
    }

    @Override
    public void mkfs() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        // A local out is used here, so the shared out field keeps its earlier value after mkfs.
        String out=Utils.execScriptSudo(execNewfs_hfs.getPath()+" "+partDevice,Config.APP_DIR+"script_mkfs.sh",execNewfs_hfs.isRequireLibs());
        Log.d("APartedGpt","HpfsFs mkfs->"+out);
    }

    @Override
    public String fsck() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        // The check tool gets -f -y; its output is stored in the shared fields and returned.
        cmd=this.execFscHfs.getPath()+" -f -y "+this.partDevice;
        out=Utils.execScriptSudo(cmd,Config.APP_DIR+"script.sh",this.execFscHfs.isRequireLibs());
        Log.d("APartedGpt","HpfsFs fsck->"+out);
        return out;

    }

}
