/*
 * Formats and checks an exFAT partition using two tools taken from fixed slots of
 * Constants.execVoList. Both run against the inherited partDevice and refuse with EmmcException
 * when the scanned disk is eMMC.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Handler;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

public class ExFatFs extends Filesystem {
	private ExecVo execMkExfat;
	private ExecVo execFsckExfat;
	
	public ExFatFs(PartitionGptVO parition,Handler mHandler) {
		super(parition,mHandler);
		execMkExfat = Constants.execVoList.get(13);
		execFsckExfat = Constants.execVoList.get(14);
	}
	
	@Override
	public void mkfs() throws Exception {
		if(Config.diskGptVO.isEmmc()) {
    		throw new EmmcException(errorEmmc);
    	}
		cmd = execMkExfat.getPath() + " " + partDevice;
		// The output is only logged. mkfs returns nothing, so the caller sees no tool errors here.
		out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_mkfs.sh", execMkExfat.isRequireLibs());
		Log.d("APartedGpt", "ExFat mkfs->" + out);
	}
	
	@Override
	public String fsck() throws Exception {
		if(Config.diskGptVO.isEmmc()) {
    		throw new EmmcException(errorEmmc);
    	}
		cmd = execFsckExfat.getPath() + " " + partDevice;
		out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script.sh", execMkExfat.isRequireLibs());
		Log.d("APartedGpt", "ExFatFs fsck->" + out);
		return out;
	}
}
