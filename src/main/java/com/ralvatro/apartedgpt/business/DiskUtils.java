/*
 * Scans the partition layout of Config.DEVICE into a DiskGptVO and runs privileged busybox
 * commands against that device. getDataDisk drives the scan in a fixed order. It writes the table
 * back with fdisk, reads partitions with Parted, and sets codes with Gdisk. It then probes for
 * exFAT, links logical partitions to their extended parent, inserts entries for unused space, and
 * sets the eMMC and extended flags. The gap pass reads the parent bounds set just before it, so
 * that order matters. Most public operations that change the disk throw EmmcException when
 * Config.diskGptVO is flagged as eMMC, and progress text goes to the Handler kept by getDataDisk.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.ShellTools.Shell;
import com.ralvatro.apartedgpt.VO.DiskGptVO;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DiskUtils {

	/**
	 * Busybox entry whose path starts every shell command in this class. Field initialisers read
	 * Constants.execVoList and Config.resources, so both must be populated before any DiskUtils is
	 * constructed.
	 */
	private ExecVo execBusybox = Constants.execVoList.get(Constants.BUSYBOX_IDX);
	private String errorEmmc = Config.resources.getString(R.string.warning_emmc_operation);
	/**
	 * Disk this instance works on. getDataDisk replaces it, and isSwapEnabled fills it from
	 * Config.diskGptVO when it is null. The eMMC guards read Config.diskGptVO, not this field.
	 */
	private DiskGptVO diskGptVO;
	/**
	 * Set only by getDataDisk. Before that, sendMessageIntString fails on the null handler and its
	 * catch swallows the error.
	 */
	private Handler mHandler;
	
	public DiskUtils(DiskGptVO _diskGptVO) {
		diskGptVO = _diskGptVO;
	}
	
	/**
	 * Leaves diskGptVO null, and swap() iterates it directly. disableSwapPartition still works
	 * from here because isSwapEnabled fills diskGptVO before swap() reads it.
	 */
	public DiskUtils() {
	}
	
	/**
	 * Scans the device info: partitions, filesystems, etc.
	 * return DiskGptVO
	 */
    public DiskGptVO getDataDisk(Handler handler) {
    	mHandler = handler;
    	try {
			// Writes the current table back with fdisk's w command, then waits two seconds before
			// Parted reads the device.
			sync2();
			Thread.sleep(2000);
			Log.d("APartedGpt", "Start getDataDisk.");
    		Log.d("APartedGpt", "Scanning for partitions in device:" + Config.DEVICE);
    		Parted parted = new Parted();
    		int res = parted.getInfo();
    		// A non-zero result skips every later pass. Whatever Parted collected is returned with
    		// the error code, without gap entries or the eMMC flag.
    		if(res != 0) {
    			Log.d("APartedGpt", "Scanned finished with errors:" + res);
    			diskGptVO = parted.getDiskGptVO();
    			diskGptVO.setError(res);
    			return diskGptVO;
    		}
    		diskGptVO = parted.getDiskGptVO();
    		Log.d("APartedGpt", "Scanned finished without num partitions:" + diskGptVO.getListPartitions().size());
			Gdisk gdisk = new Gdisk(diskGptVO);
			Log.d("APartedGpt", "Setting partition codes...");
			gdisk.setPartitionCodes();
			Log.d("APartedGpt", "Searching for filesystems...");
			setFileSystems();
			Log.d("APartedGpt", "Setting Extended hierarchy...");
			setExtendedHierarchy();
			Log.d("APartedGpt", "Configuring partitions list...");
			setEmptyPartitions();
			Log.d("APartedGpt", "Check for Emmc device...");
			checkEmmcDisk();
			Log.d("APartedGpt", "Check for Extended partitions...");
    		checkExtendedParts();
    		Log.d("APartedGpt", "Finish getDataDisk.");
    	} catch(Exception ex) {
    		Log.d("APartedGpt", "Exception getDataDisk:" + ex.getMessage());
    		diskGptVO = new DiskGptVO();
    		diskGptVO.setError(-3);
    	}
    	return diskGptVO;
    }
	
	public void setPartTable(String pPartTable) throws Exception {
		// The guard checks the global scan result, not this instance's disk.
		if(Config.diskGptVO.isEmmc()) {
    		throw new EmmcException(errorEmmc);
    	}
		Parted parted = new Parted();
		parted.setTable(pPartTable);
	}
	public void fixPartTable() throws EmmcException {
		if(Config.diskGptVO.isEmmc()) {
    		throw new EmmcException(errorEmmc);
    	}
		// fdisk's p command prints the table. The loop looks for the header line of the device and
		// takes the second comma-separated token as its byte count.
		String cmd = "(echo p) | " + execBusybox.getPath() + " fdisk " + Config.DEVICE;
		List<String> list = Shell.SU.run(Shell.SU.shellMountMaster(), cmd);
		if(list != null) {
			for(String str : list) {
				if(str.contains("Disk " + Config.DEVICE + ":")) {
					StringTokenizer st = new StringTokenizer(str,",");
					st.nextToken();
					String size = st.nextToken();
					size = size.replace("bytes", "").trim();
					// For example, "Disk /dev/sda: 7948 MB, 7948206080 bytes" gives 7948206080 /
					// 1048576 = 7580 MiB, which is over 10, so the first 10 MiB are zeroed. A
					// header without that token throws NoSuchElementException or
					// NumberFormatException out of the method.
					long sz_mb = Long.valueOf(size) / (1024 * 1024);
					if(sz_mb > 10) {
						// Zeroing the first 10 MiB overwrites the partition table at the start of
						// the disk. The break stops after the first matching header.
						cmd = execBusybox.getPath() + " dd if=/dev/zero of=" + Config.DEVICE + " " + "bs=1M count=10";
						Shell.SU.shellMountMaster();
						Shell.SU.run(cmd);
						break;
					}
				}
			}
		}
	}
	
	public void sync() throws EmmcException {
		if(Config.diskGptVO.isEmmc()) {
    		throw new EmmcException(errorEmmc);
    	}
		try {
			// Failures of the fdisk write are ignored.
			Utils.execScriptSudo("(echo w) |" + execBusybox.getPath() + " fdisk " + Config.DEVICE, Config.APP_DIR + "script_umount.sh", execBusybox.isRequireLibs());
		} catch(Exception ex) {}
	}
	/**
	 * Unlike sync(), this decides from the device path rather than the scanned eMMC flag, and
	 * returns quietly instead of throwing. A scan of the eMMC device therefore goes ahead without
	 * a table write.
	 */
	private void sync2() throws EmmcException {
		if(Config.DEVICE.equals(Config.EMMC_DEVICE)) {
			return;
		}
		try {
			Utils.execScriptSudo("(echo w) |" + execBusybox.getPath() + " fdisk " + Config.DEVICE, Config.APP_DIR + "script_umount.sh", execBusybox.isRequireLibs());
		} catch(Exception ex) {}
	}
	public int unMount(Handler mHandler) throws EmmcException {
		if(Config.diskGptVO.isEmmc()) {
    		throw new EmmcException(errorEmmc);
    	}
		Unmount unmount = new Unmount();
		// Returns the status reported by Unmount.umountSdcard.
		return unmount.umountSdcard(mHandler);
	}
	public void swap() throws Exception {
		if(Config.diskGptVO.isEmmc()) {
    		throw new EmmcException(errorEmmc);
    	}
		int swapPartNum = -1;
		// Picks the last partition whose filesystem text contains "swap"; -1 means none was found,
		// and then nothing runs.
		for(PartitionGptVO part : diskGptVO.getListPartitions()) {
			if(part.getFsFormated().contains("swap")) {
				swapPartNum = part.getNum();
			}
		}
		if(swapPartNum != -1) {
			String swapSwitch = "swapoff";
			// Toggles the swap state: swapoff when /proc/swaps already lists the partition, swapon
			// otherwise.
			if(!isSwapEnabled()) {
				swapSwitch = "swapon";
			}
			String swapCmd = execBusybox.getPath() + " " + swapSwitch + " " + partitionPath(swapPartNum);
			String out = "";
			out = Utils.execScriptSudo(swapCmd, Config.APP_DIR + "script.sh", execBusybox.isRequireLibs());
			// Empty output counts as success. The global flag is flipped from its previous value,
			// not re-read from /proc/swaps.
			if(out.equals("")) {
				Config.SWAP_ENABLED = !Config.SWAP_ENABLED;
			}
			Log.d("APartedGpt", "swap:" + swapCmd + "\n" + out);
		}
	}

	public void disableSwapPartition() throws Exception {
		// Only turns swap off: since isSwapEnabled is true here, swap() selects swapoff.
		// /proc/swaps is read again inside swap().
		if(isSwapEnabled()) {
			swap();
		}
	}
	
	private void checkEmmcDisk() {
		try {
			if(diskGptVO == null) {
				return;
			}
			// The eMMC score is 2 for an mmcblk0 path, 1 for a GPT table, and 1 per partition
			// named in PARTITION_NAMES_EMMC, ignoring case. For example, mmcblk0 with GPT and two
			// such names scores 2 + 1 + 2 = 5, so it is eMMC. The same names on a GPT sda score 3,
			// so it is not.
			int cont = 0;
			if(Config.DEVICE.contains("mmcblk0")) {
				cont = cont + 2;
			}
			if(diskGptVO.getTable() == Constants.GPT) {
				cont = cont + 1;
			}
			
			//Check Emmc Partitions
    		for(PartitionGptVO partVo:diskGptVO.getListPartitions()) {
	    		try {
		    		for(String partition:Constants.PARTITION_NAMES_EMMC) {
		    			// A partition with a null name throws here and is simply not counted.
		    			if(partVo.getName().toUpperCase().equals(partition.toUpperCase())) {
		    				cont++;
		    			}
		    		} //End foreach partition names emmc
	    		} catch(Exception ex) {}
	    	} //End foreach partition parsed.
	    	if(cont >= 5) {
	    		diskGptVO.setEmmc(true);
	    	} else {
	    		diskGptVO.setEmmc(false);
	    	}
		} catch(Exception ex) {}
	}
	private void checkExtendedParts() {
		try {
			if(diskGptVO == null) {
				return;
			}
			// Runs after gap insertion, but gap entries have type "" and never set the flag.
			// Entries with a null type are skipped by the catch.
			diskGptVO.setHasExtendedPart(false);
			for(PartitionGptVO part:diskGptVO.getListPartitions()) {
	    		try {
		    		if(part.getType().equals("extended")) {
		    			diskGptVO.setHasExtendedPart(true);
		    		}
	    		} catch(Exception ex) {}
	    	}
		} catch(Exception ex) {}
	}
	private void setExtendedHierarchy() {
		// Uses the last extended partition in list order. Without one, logical partitions keep
		// their default parent values.
		PartitionGptVO extendedVo = getExtendedPartition();
		if(extendedVo == null) return;
		for(PartitionGptVO part:diskGptVO.getListPartitions()) {
    		try {
	    		if(part.getType().equals("logical")) {
	    			long part_start = part.getStart();
	    			long part_end = part.getEnd();
	    			long ext_start = extendedVo.getStart();
	    			long ext_end = extendedVo.getEnd();
	    			// Containment is inclusive. With an extended partition at 1000–9999, a logical
	    			// partition at 1001–5000 gets parent bounds, but one at 9000–12000 does not.
	    			if(part_start >= ext_start && part_end <= ext_end) {
	    				part.setNumParentExtended(extendedVo.getNum());
	    				part.setStartParentExtended(extendedVo.getStart());
	    				part.setEndParentExtended(extendedVo.getEnd());
	    			}
	    		}
    		} catch(Exception ex) {}
    	}
	}
	private PartitionGptVO getExtendedPartition() {
		PartitionGptVO ext = null;
		for(PartitionGptVO part:diskGptVO.getListPartitions()) {
    		try {
	    		if(part.getType().equals("extended")) {
	    			ext = part;
	    		}
    		} catch(Exception ex) {}
    	}
		// Null when no entry has type "extended"; the last match wins.
		return ext;
	}
	/**
	 * Falls back to Config.diskGptVO when this instance has no disk, and caches it. Entries whose
	 * name contains "swap", as in swap(), are checked against the device's partition path in
	 * /proc/swaps.
	 */
	public boolean isSwapEnabled() {
		String swapListCmd = execBusybox.getPath() + " " + "cat /proc/swaps";
		try {
			if(Config.diskGptVO == null && diskGptVO == null) {
				return false;
			}
			if(diskGptVO == null) {
				diskGptVO = Config.diskGptVO;
			}
			for(PartitionGptVO part:diskGptVO.getListPartitions()) {
				if(part.getFsFormated().contains("swap")) {
					// /proc/swaps is read once per swap-formatted partition. The check is a
					// substring match on the whole output, and any exception is logged and treated
					// as disabled.
					String str = Utils.execScriptSudo(swapListCmd, Config.APP_DIR + "script.sh", execBusybox.isRequireLibs());
					if(str.contains(partitionPath(part.getNum()))) {
						return true;
					}
				}
			}
		}catch (Exception ex) {
			Log.d("APartedGpt", "Exception isSwapEnabled:" + ex.getMessage());
		}
		return false;
	}
	/**
	 * Rebuilds the list in order, inserting an entry for each unused range larger than diskGptVO's
	 * sector size. Inside an extended partition the entry is labelled as extended space.
	 */
	private void setEmptyPartitions() {
		PartitionGptVO pPartPrev = null;
		PartitionGptVO pPart = null;
		List<PartitionGptVO> listNewPartitions = new ArrayList<PartitionGptVO>();
		long previousPartEnd = 0;
		long diffSpace = 0;

		for(int i = 0;i < diskGptVO.getListPartitions().size();i++) {
			pPart = diskGptVO.getListPartitions().get(i);
			if(i>0) {
				pPartPrev = diskGptVO.getListPartitions().get(i-1);
				previousPartEnd = pPartPrev.getEnd();
			} else {
				previousPartEnd = 0;
			}
			diffSpace = pPart.getStart() - previousPartEnd;
			// GPT entries and the first entry only look at the gap before them. For i == 0,
			// pPartPrev is still null, and the previousPartEnd != 0 check keeps it from being
			// read.
			if(pPart.getTable() == Constants.GPT || i == 0) {
				if(diffSpace > diskGptVO.getSectorSize()) {
					// For example, with the previous end at 2047, a start at 4096 and a sector
					// size of 512, the gap is 2049 > 512, so an entry covering 2048–4095 is added.
					long startPos = previousPartEnd + 1;
					long endPos = pPart.getStart() - 1;
					PartitionGptVO pEmpty = getEmptyPartition(startPos, endPos);
					if(previousPartEnd != 0) {
						if(pPartPrev.getType().equals("logical")) {
							// A gap that begins inside the previous logical partition's extended
							// parent is labelled extended space. If it runs past the parent's end,
							// it is split at that end: the extended part is added first, then a
							// plain gap after it.
							if(startPos >= pPartPrev.getStartParentExtended() && startPos <= pPartPrev.getEndParentExtended()) {
								if(endPos < pPartPrev.getEndParentExtended()) {
									pEmpty = getEmptyPartition(startPos, endPos);
									pEmpty.setFsFormated(Config.resources.getString(R.string.empty_extended_space_str));
								} else {
									pEmpty = getEmptyPartition(startPos, pPartPrev.getEndParentExtended());
									pEmpty.setFsFormated(Config.resources.getString(R.string.empty_extended_space_str));
									if(endPos > pPartPrev.getEndParentExtended()) {
										long startPos2 = pPartPrev.getEndParentExtended() + 1;
										long endPos2 = endPos;
										listNewPartitions.add(pEmpty);
										pEmpty = getEmptyPartition(startPos2, endPos2);
									}
								}
							}
						}
					}
					listNewPartitions.add(pEmpty);
				}
				listNewPartitions.add(pPart);
			} else {
				// pPartPrev is non-null here because i > 0. A primary right after an extended
				// partition means nothing was placed in that extended partition, so its whole
				// range is shown as extended space.
				if(pPart.getType().equals(Constants.PRIMARY_STR) && pPartPrev.getType().equals(Constants.EXTENDED_STR)) {
					long startPos = pPartPrev.getStart();
					long endPos = pPartPrev.getEnd();
					PartitionGptVO pEmpty = getEmptyPartition(startPos, endPos);
					pEmpty.setFsFormated(Config.resources.getString(R.string.empty_extended_space_str));
					listNewPartitions.add(pEmpty);
					listNewPartitions.add(pPart);
				} else if(pPart.getType().equals(Constants.LOGICAL_STR) && pPartPrev.getType().equals(Constants.EXTENDED_STR)) { 
					// Space between the extended start and its first logical partition becomes an
					// extended-space entry only when it exceeds one sector size.
					long ebrSector = pPart.getStart() - pPartPrev.getStart();
					if(ebrSector > diskGptVO.getSectorSize()) {
						long startPos = pPartPrev.getStart();
						long endPos = pPart.getStart() - 1;
						PartitionGptVO pEmpty = getEmptyPartition(startPos, endPos);
						pEmpty.setFsFormated(Config.resources.getString(R.string.empty_extended_space_str));
						listNewPartitions.add(pEmpty);
						listNewPartitions.add(pPart);
					} else {
						listNewPartitions.add(pPart);
					}
				} else {
					if(diffSpace > diskGptVO.getSectorSize()) {
						long startPos = previousPartEnd + 1;
						long endPos = pPart.getStart() - 1;
						PartitionGptVO pEmpty = getEmptyPartition(startPos, endPos);
						if(previousPartEnd != 0) {
							if(pPartPrev.getType().equals("logical")) {
								if(startPos >= pPartPrev.getStartParentExtended() && startPos <= pPartPrev.getEndParentExtended()) {
									if(endPos < pPartPrev.getEndParentExtended()) {
										pEmpty = getEmptyPartition(startPos, endPos);
										pEmpty.setFsFormated(Config.resources.getString(R.string.empty_extended_space_str));
									} else {
										pEmpty = getEmptyPartition(startPos, pPartPrev.getEndParentExtended());
										pEmpty.setFsFormated(Config.resources.getString(R.string.empty_extended_space_str));
										if(endPos > pPartPrev.getEndParentExtended()) {
											long startPos2 = pPartPrev.getEndParentExtended() + 1;
											long endPos2 = endPos;
											listNewPartitions.add(pEmpty);
											pEmpty = getEmptyPartition(startPos2, endPos2);
										}
									}
								}
							}
						}
						listNewPartitions.add(pEmpty);
					}
					listNewPartitions.add(pPart);
				}
			}
		}
		// After the loop, pPart is the last partition, and the space from its end to the disk size
		// is handled the same way.
		if(pPart != null) {
			if(diskGptVO.getSize() - pPart.getEnd() > diskGptVO.getSectorSize()) {
				long startPos = pPart.getEnd() + 1;
				long endPos = diskGptVO.getSize();
				PartitionGptVO pEmpty = getEmptyPartition(startPos, endPos);
				if(pPart.getType().equals(Constants.LOGICAL_STR)) {
					if(startPos >= pPart.getStartParentExtended() && startPos <= pPart.getEndParentExtended()) {
						pEmpty = getEmptyPartition(startPos, pPart.getEndParentExtended());
						pEmpty.setFsFormated(Config.resources.getString(R.string.empty_extended_space_str));
						if(endPos > pPart.getEndParentExtended()) {
							long startPos2 = pPart.getEndParentExtended() + 1;
							long endPos2 = endPos;
							listNewPartitions.add(pEmpty);
							pEmpty = getEmptyPartition(startPos2, endPos2);
						}
					}
				}
				// A trailing extended partition is shown as extended space over its own range. Any
				// space past its end follows as a plain gap.
				if(pPart.getType().equals(Constants.EXTENDED_STR)) {
					long startPos2 = pPart.getStart();
					long endPos2 = pPart.getEnd();
					pEmpty = getEmptyPartition(startPos2, endPos2);
					pEmpty.setFsFormated(Config.resources.getString(R.string.empty_extended_space_str));
					if(endPos > pPart.getEnd()) {
						long startPos3 = pPart.getEnd() + 1;
						long endPos3 = endPos;
						listNewPartitions.add(pEmpty);
						pEmpty = getEmptyPartition(startPos3, endPos3);
					}
				}
				listNewPartitions.add(pEmpty);
			}
		}
		// With no partitions, the loop adds nothing and pPart stays null, so the whole disk from 1
		// to its size becomes one gap.
		if(diskGptVO.getListPartitions().size() == 0) {
			listNewPartitions.add(getEmptyPartition(1, diskGptVO.getSize()));
		}
		diskGptVO.setListPartitions(listNewPartitions);
	}
	private PartitionGptVO getEmptyPartition(long start, long end) {
		PartitionGptVO pEmpty = new PartitionGptVO();
		pEmpty.setCode(Constants.EMPTY);
		pEmpty.setType("");
		pEmpty.setName("");
		pEmpty.setFsFormated(Config.resources.getString(R.string.empty_space_str));
		pEmpty.setStart(start);
		pEmpty.setEnd(end);
		// Size is stored as end − start, one less than the inclusive count of units.
		pEmpty.setSize(end - start);
		return pEmpty;
	}
	private void setFileSystems() {
		String fsTypeText = "";
		
		for(PartitionGptVO partitionGptVO : diskGptVO.getListPartitions()) {
			// A null or blank filesystem is normalised to "". Only entries with one of the two
			// Microsoft codes are probed, and only for exFAT.
			if(partitionGptVO.getFsFormated() == null || partitionGptVO.getFsFormated().equals("")) {
				partitionGptVO.setFsFormated("");
				if(partitionGptVO.getCode() == Constants.MICROSOFT_FS_HEX_CODE || partitionGptVO.getCode() == Constants.MICROSOFT_FS_HEX_CODE_2) {
					Log.d("APartedGpt", "Checking EXFAT filesystem partition:" + partitionGptVO.getNum());
					if(isExfat(partitionGptVO.getNum())) {
						partitionGptVO.setFsFormated(Constants.EXFAT);
					}
				}
			}
			fsTypeText = Config.resources.getString(R.string.device) + ":" + Config.DEVICE + "\n";
			fsTypeText += Config.resources.getString(R.string.searching_filesystem) + "\n";
			fsTypeText += Config.resources.getString(R.string.partition) + ":" + partitionGptVO.getNum() + " " + partitionGptVO.getName() + partitionGptVO.getType() + "\n";
			fsTypeText += Config.resources.getString(R.string.filesystem) + ":" + partitionGptVO.getFsFormated();
			// Each partition yields the same text under two keys, install_process and
			// progress_change_dev.
			sendMessageIntString("install_process", fsTypeText);
    		sendMessageIntString("progress_change_dev", fsTypeText);
		}

		String text = Config.resources.getString(R.string.device) + ":" + Config.DEVICE + "\n";
		// Runs before gap insertion, so the count covers real partitions only.
		text += Config.resources.getString(R.string.found) + ":" + diskGptVO.getListPartitions().size();
		sendMessageIntString("install_process", text);
		sendMessageIntString("progress_change_dev", text);
	}
	
	private boolean isExfat(int partNumber) {
		// Reads the first 10 bytes of the partition. The exFAT boot sector carries the name EXFAT
		// from byte offset 3, inside that range.
		String headerStr = this.getHeaderBytesPartition(partNumber, 1, 10, Constants.ASCCI);
		if(headerStr.contains("EXFAT")) {
    		return true;
    	}
		return false;
	}
	private boolean isF2fs(int partNumber) {
		String headerStr = this.getHeaderBytesPartition(partNumber, 20, 100, Constants.HEX);
		if(headerStr.toLowerCase().contains("2010 f2f5")) {
    		return true;
    	}
		return false;
	}
	/**
	 * The device path of partition num on Config.DEVICE: sd-style disks (sda, sdb, ...) take the
	 * number directly (sdb3), others such as mmcblk1 with a "p" (mmcblk1p3).
	 */
	public static String partitionPath(int num) {
		if(Config.DEVICE.matches(".*/sd[a-z]+")) return Config.DEVICE + num;
		return Config.DEVICE + "p" + num;
	}
	/**
	 * Copies the first count × bs bytes of the partition to header.txt and returns them as text,
	 * or as hexdump output for HEX. On failure it returns "".
	 */
	private String getHeaderBytesPartition(int partNumber, int count, int bs, int converCmd) {
		String out = "";
		try {
			ExecVo busyboxExecVo = Constants.execVoList.get(Constants.BUSYBOX_IDX);
			String cmdGetHeader = busyboxExecVo.getPath() + " dd if=" + partitionPath(partNumber) + " count=" + count + " bs=" + bs + "  of=" + Config.APP_DIR + "header.txt";
			// dd and cat run in one script, so the header is printed after it is written. For HEX,
			// a second run replaces the output with a hexdump of the same file.
			String cmd = cmdGetHeader + ";" + busyboxExecVo.getPath() + " cat " + Config.APP_DIR + "header.txt";
			out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_headers.sh", false);
			if(converCmd == Constants.HEX) {
				String cmdHex = busyboxExecVo.getPath() + " hexdump " + Config.APP_DIR + "header.txt";
				out = Utils.execScriptSudo(cmdHex, Config.APP_DIR + "script_headers.sh", false);
			}
		} catch(Exception ex) {
			Log.d("APartedGpt", "Exception e:" + ex.getMessage());
		}
		return out;
	}
	
	public void sendMessageIntString(String mValue, String mstring) {
        try {
        	Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // The caller's key, not the message's what field, carries HANDLE_SET_MESSAGE, while
            // the text always goes under "new_message". Errors, including a null handler, are
            // swallowed.
            bundle.putInt(mValue, Constants.HANDLE_SET_MESSAGE);
            bundle.putString("new_message", mstring);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch(Exception ex) {}
	}
}
