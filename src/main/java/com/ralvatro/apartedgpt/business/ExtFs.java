/*
 * Resizes an ext partition together with its filesystem, using the resize2fs and e2fsck paths
 * inherited from Filesystem. When shrinking, the filesystem is resized before the partition; when
 * growing, after it, so the filesystem never extends past its partition. Before resize2fs runs,
 * the partition is unmounted, the table synced and e2fsck forced. Progress goes to the handler as
 * text and as the values 60 and 70, and the inherited cmd and out fields are overwritten at each
 * step.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Handler;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

import java.io.File;

public class ExtFs extends Filesystem {
	/**
	 * Built without a disk; only unMount and sync are used, and both throw EmmcException when
	 * Config.diskGptVO is flagged as eMMC.
	 */
	private DiskUtils diskUtils;
	
	public ExtFs(PartitionGptVO partition, Handler handler) {
		super(partition, handler);
		diskUtils = new DiskUtils();
	}
	
	@Override
	public void resize() throws Exception {
		Log.d("APartedGpt", "Resize->Start:");
		// A new size smaller than the old one means a shrink.
		if(partitionGptVO.getSize() < partitionGptVO.getOldSize()) {
			resize2Fs();
			sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 60);
			sendMessageIntString(mHandler, "Resize partition...");
			super.resize();
			sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 70);
			diskUtils.sync();
		} else {
			sendMessageIntString(mHandler, "Resize partition...");
			super.resize();
			sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 60);
			resize2Fs();
			sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 70);
			diskUtils.sync();
		}
		Log.d("APartedGpt", "resize:" +cmd + "->\n" + out);
	}

	//Checks the filesystem and resizes it to the partition size
	private void resize2Fs() throws Exception {
		Log.d("APartedGpt", "Resize: resize2Fs->Start:");
		syncCleanRepairFs();
		sendMessageIntString(mHandler, "Resizing filesystem...");
		
		// The span is divided by 1024, truncated, and passed with a K suffix. For example,
		// 2048–1050623 gives 1048575 / 1024 = 1023K.
		long size = partitionGptVO.getEnd() - partitionGptVO.getStart();
		cmd = execResize2fs.getPath() + " " + partDevice + " " + (size/1024) + "K";
		Log.d("APartedGpt", "Resize: resize2Fs->Exec resize:" + cmd);
		out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_resize.sh", execResize2fs.isRequireLibs());
		Log.d("APartedGpt", "Resize: resize2Fs->Exec response:" + out);

		// Success is recognised by " is now " in the standard output. Other non-empty output is an
		// error.
		if(!out.contains(" is now ")) {
			if(!out.equals("")) {
				Log.d("APartedGpt", "Resize: resize2Fs->Error:" + out + "\nCmd:" + cmd);
				sendMessageIntString(mHandler, "Filesystem resized error:" + out);
				Thread.sleep(2000);
				throw new Exception("Error resizing filesystem:" + out);
			} else {
				// Empty standard output leads to a rerun that captures the error stream. If that
				// stream asks for a forced e2fsck, the partition is unmounted and checked, and the
				// resize is retried once.
				out = Utils.execScriptSudoError(cmd, Config.APP_DIR + "script_resize.sh", execResize2fs.isRequireLibs());
				if(out.contains("Please run 'e2fsck -f")) {
					Log.d("APartedGpt", "Resize: Cleaning the filesystem again.");
					diskUtils.unMount(mHandler);
					Thread.sleep(2000);
					cleanFs();
					cmd = execResize2fs.getPath() + " " + partDevice + " " + (size/1024) + "K";
					Log.d("APartedGpt", "Resize: again resize2Fs->Exec resize:" + cmd);
					out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_resize.sh", execResize2fs.isRequireLibs());
					if(!out.contains(" is now ")) {
						Log.d("APartedGpt", "Resize: resize2Fs->Error:" + out + "\nCmd:" + cmd);
						sendMessageIntString(mHandler, "Filesystem resized error:" + out);
						Thread.sleep(2000);
						throw new Exception("Error resizing filesystem:" + out);
					}
				} else {
					Log.d("APartedGpt", "Resize: resize2Fs->Error:" + out + "\nCmd:" + cmd);
					sendMessageIntString(mHandler, "Filesystem resized error:" + out);
					Thread.sleep(2000);
					throw new Exception("Error resizing filesystem:" + out);
				}
			}
		}
		Utils.createFile("Yes\n", Config.APP_DIR + "Yes", false);
		File file = new File(Config.APP_DIR + "Yes");
		if(file.exists()) {
			file.delete();
		}
		
		sendMessageIntString(mHandler, "Filesystem resized: ok");
		Thread.sleep(2000);
		Log.d("APartedGpt", "Resize: resize2Fs->End:");
	}
	
	private void syncCleanRepairFs() throws Exception {
		Log.d("APartedGpt", "Resize: syncCleanRepairFs->Start:");
		// Unmounts before and after the table write and again after the check, so e2fsck and
		// resize2fs work on an unmounted partition.
		diskUtils.unMount(mHandler);
		diskUtils.sync();
		Thread.sleep(2000);
		diskUtils.unMount(mHandler);
		Thread.sleep(2000);

		cleanFs();
		diskUtils.unMount(mHandler);
		Log.d("APartedGpt", "Resize: syncCleanRepairFs->End:");
	}

	private void cleanFs() throws Exception {
		Log.d("APartedGpt", "Resize: cleanFs->Start:");
		sendMessageIntString(mHandler, "Checking filesystem...");
		
		// -f forces a full check even when the filesystem looks clean, and -a repairs without
		// prompting.
		cmd = execE2Fsck.getPath() + " -f -a " + partDevice;
		out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_mkfs.sh", execE2Fsck.isRequireLibs());
		//Filesystem mounted or opened exclusively by another program?
		if(out.contains("Filesystem mounted or opened")) {
			diskUtils.unMount(mHandler);
			out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_mkfs.sh", execE2Fsck.isRequireLibs());
		}
		Log.d("APartedGpt", "Resize: cleanFs->out:" + out);
		Thread.sleep(2000);
		Log.d("APartedGpt", "Resize: cleanFs->End:");
	}
}
