package com.ralvatro.apartedgpt.business;

import android.os.Handler;

import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

/**
 * A class to handle unsupported Filesystems.
 */
public class UnknownFs extends Filesystem {
	
	//<editor-fold defaultstate="collapsed" desc="Variables">
	private ExecVo execBusybox = Constants.execVoList.get(Constants.BUSYBOX_IDX);
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Constructors Methods">
	public UnknownFs(PartitionGptVO partitionGptVO, Handler handler) {
		super(partitionGptVO, handler);
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Inherence Methods">
	
	@Override
	public void mkfs() {
		//DO NOTHING
	}
	//</editor-fold>
}
