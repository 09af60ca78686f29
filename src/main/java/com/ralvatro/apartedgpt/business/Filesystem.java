/*
 * Wraps disk operations on one partition: format, check, create, delete, resize, wipe, backup,
 * flash, restore and ext2/ext3/ext4 conversion. Each one becomes a shell command that Utils runs
 * as root from a script in the app directory. The constructor resolves the target device and loads
 * its tools by fixed positions in Constants.execVoList. The last command and its output stay in
 * the cmd and out fields, which subclasses reuse when they override mkfs and fsck. Each disk
 * operation first throws EmmcException when Config.diskGptVO reports an eMMC disk, and progress
 * and status text go back to the UI as Bundles on the supplied Handler.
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
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

public abstract class  Filesystem {
    /**
     * Shared by all instances: setting it true makes a running wipe stop before its next dd chunk.
     */
    public static Boolean STOP_WIPE_ACTION=false;
    private Parted parted=new Parted();
    PartitionGptVO partitionGptVO;
    private ExecVo execMkfs;
    ExecVo execBusybox;
    ExecVo execE2Fsck;
    ExecVo execResize2fs;
    ExecVo execTune2Fs;
    Handler mHandler;
    /**
     * cmd and out hold the last command line and its output; each call overwrites them.
     */
    String cmd;
    String out;
    /**
     * Device node for this partition, or the whole disk device when the disk has no partition
     * table.
     */
    String partDevice;
    String errorEmmc;
public Filesystem(PartitionGptVO partitionGptVO, Handler mHandler) {

        this.partitionGptVO=partitionGptVO;
        this.mHandler=mHandler;
        this.execMkfs=Constants.execVoList.get(9);
        this.execBusybox=Constants.execVoList.get(Constants.BUSYBOX_IDX);
        this.execE2Fsck=Constants.execVoList.get(11);
        this.execResize2fs=Constants.execVoList.get(1);
        this.execTune2Fs=Constants.execVoList.get(12);
        partDevice=DiskUtils.partitionPath(partitionGptVO.getNum());
    // Disk without a partition table: operate on the whole device
    if(Config.diskGptVO.getTable()==Constants.EMPTY_PARTITION_TABLE && Config.diskGptVO.getTableFormmatted().equals("")) {
        partDevice=Config.DEVICE;
        if(Config.DEVICE.contains("sda")) partDevice=Config.DEVICE;
    }

        // Read once here so that every refused operation throws the same localized warning.
        errorEmmc=Config.resources.getString(R.string.warning_emmc_operation);
    }

    /**
     * With a busybox mkfs, ext2 is formatted directly, and ext3 or ext4 are made by formatting
     * ext2 and then converting it with tune2fs; any other filesystem name runs nothing in that
     * branch. Any other mkfs tool gets -t and the filesystem name.
     */
    public void mkfs() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        // The busybox branch is chosen by a substring test on the tool path.
        if(execMkfs.getPath().contains("busybox")){
            if(partitionGptVO.getFsFormated().equals("ext2")) mkfsBusybox();
            if(partitionGptVO.getFsFormated().equals("ext3")) {
                mkfsBusybox();
                upgradeExt2Ext3();
            }if(partitionGptVO.getFsFormated().equals("ext4")){
                mkfsBusybox();
                upgradeExt2Ext4();
            }
        }
        else{
            cmd=execMkfs.getPath()+" -t "+partitionGptVO.getFsFormated()+" "+partDevice;
            out=Utils.execScriptSudoError(cmd,Config.APP_DIR +"script.sh",this.execMkfs.isRequireLibs());
            // When the device is reported in use, the code unmounts through DiskUtils and retries
            // once. A second in-use report becomes an exception whose cause carries the tool
            // output.
            if(out.contains("is apparently in use by the system")){
                new DiskUtils().unMount(mHandler);
                out=Utils.execScriptSudoError(cmd,Config.APP_DIR +"script.sh",this.execMkfs.isRequireLibs());
                if(out.contains("is apparently in use by the system")) throw new Exception("Filesystem mounted",new Throwable(out));
            }
            Log.d("APartedGpt","mkfs->"+out);
        }

    }
    /**
     * Formats partDevice with no type argument; the ext3 and ext4 paths build on this result
     * through tune2fs.
     */
    private void mkfsBusybox() throws  Exception{
        sendMessageIntString(mHandler,"(Busybox compatibility)\nFormatting ext2, please wait...");
    cmd=execMkfs.getPath()+" "+partDevice;
    out=Utils.execScriptSudoError(cmd,Config.APP_DIR + "script.sh",this.execMkfs.isRequireLibs());
    // Only the mounted-filesystem message is treated as failure; any other error text just stays
    // in out.
    if(out.contains("can't format mounted filesystem")) throw new Exception("Filesystem mounted",new Throwable(out));
}
    /**
     * tune2fs -j adds a journal, which turns ext2 into ext3.
     */
    private void upgradeExt2Ext3() throws Exception {
        sendMessageIntString( mHandler,"(Busybox compatibility)\nUpgrading to ext3, please wait...");
        cmd=execTune2Fs.getPath()+" -j "+partDevice;
        out=Utils.execScriptSudoError(cmd,Config.APP_DIR + "script.sh",this.execMkfs.isRequireLibs());
        if(out.contains("can't format mounted filesystem")) throw new Exception("Filesystem mounted",new Throwable(out));
    }

    /**
     * Turns on extents, uninit_bg, dir_index and has_journal in one tune2fs call, moving ext2 to
     * ext4 features.
     */
    private void upgradeExt2Ext4() throws Exception {
        sendMessageIntString( mHandler,"(Busybox compatibility)\nUpgrading to ext4, please wait...");
        cmd=execTune2Fs.getPath()+" -O extents,uninit_bg,dir_index,has_journal "+partDevice;
        out=Utils.execScriptSudoError(cmd,Config.APP_DIR + "script.sh",this.execMkfs.isRequireLibs());
        if(out.contains("can't format mounted filesystem")) throw new Exception("Filesystem mounted",new Throwable(out));
    }
    /**
     * The caret clears has_journal, taking ext3 back to ext2.
     */
    private void upgradeExt3Ext2() throws Exception {
        sendMessageIntString( mHandler,"(Busybox compatibility)\nUpgrading to ext4, please wait...");
        cmd=execTune2Fs.getPath()+" -O ^has_journal "+partDevice;
        out=Utils.execScriptSudoError(cmd,Config.APP_DIR + "script.sh",this.execMkfs.isRequireLibs());
        if(out.contains("can't format mounted filesystem")) throw new Exception("Filesystem mounted",new Throwable(out));
    }
    /**
     * ext3 already has a journal, so only extents, uninit_bg and dir_index are added.
     */
    private void upgradeExt3Ext4() throws Exception {
        sendMessageIntString( mHandler,"(Busybox compatibility)\nUpgrading to ext4, please wait...");
        cmd=execTune2Fs.getPath()+" -O extents,uninit_bg,dir_index "+partDevice;
        out=Utils.execScriptSudoError(cmd,Config.APP_DIR + "script.sh",this.execMkfs.isRequireLibs());
        if(out.contains("can't format mounted filesystem")) throw new Exception("Filesystem mounted",new Throwable(out));
    }
    /**
     * Runs the entry at index 11 with -v -p on the device and returns its output; the other
     * filesystem classes override this with their own checker.
     */
    public String fsck() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        cmd=this.execE2Fsck.getPath()+" -v -p "+partDevice;
        out=Utils.execScriptSudo(cmd,Config.APP_DIR +"script_mkfs.sh",this.execE2Fsck.isRequireLibs());
        Log.d("APartedGpt","fsck->"+out);
        return out;
    }



    public void delete() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        Log.d("ApartedGpt","Deleting parttiong:"+partitionGptVO.getNum());
        parted.delete(partitionGptVO.getNum());

    }

    /**
     * The filesystem name is changed on a clone, so the caller's object keeps the name it asked
     * for. f2fs, exfat and swap become ext2, fat32 and linux-swap before Parted sees them, and the
     * clone comes back with the substitute name.
     */
    public PartitionGptVO mkpart() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        PartitionGptVO partitionGptVO_new= (PartitionGptVO) partitionGptVO.clone();

        if (partitionGptVO.getFsFormated().equals("f2fs")) partitionGptVO_new.setFsFormated("ext2");
        if (partitionGptVO.getFsFormated().equals("exfat")) partitionGptVO_new.setFsFormated("fat32");
        if (partitionGptVO.getFsFormated().equals("swap")) partitionGptVO_new.setFsFormated("linux-swap");

        parted.mkpart(partitionGptVO_new);

        return partitionGptVO_new;
    }

    public void wipe() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        sendMessageIntString(mHandler,"Wiping partition, this will take a long time, please wait.");
        long bs=4096;
        // Integer division: a partition smaller than bs gives count 0, and no dd runs.
        long count=partitionGptVO.getSize()/bs;
        long step=100000l;
        // Example: a 1073741824-byte partition gives count 262144, so n takes 0, 100000 and 200000
        // for three dd runs, and progress is reported as 0, 38 and 76.
        for(long n=0;n<count;n+=step){
            // The flag is checked only between chunks, so a stop request takes effect after the
            // current dd finishes.
            if(Filesystem.STOP_WIPE_ACTION) break;
            // seek positions the output in bs-sized blocks
            cmd=execBusybox.getPath()+" dd conv=notrunc if=/dev/zero of="+partDevice+" seek="+n+" bs="+bs+" count="+step;
            out=Utils.execScriptSudoError(cmd,Config.APP_DIR +"script.sh",this.execBusybox.isRequireLibs());
            // n*100 is computed as a long before the int cast, so large block counts do not
            // overflow.
            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, (int) (n * 100l / count));
        }
        // Reset after the loop, whether the wipe finished or was stopped, so the next wipe is not
        // blocked.
        Filesystem.STOP_WIPE_ACTION=false;
    }

    public void resize() throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        parted.resize(partitionGptVO);
    }

    /**
     * Only ext2 to ext3/ext4 and ext3 to ext2/ext4 are handled; any other pair returns without
     * running anything.
     */
    public void upgrade(String to) throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        String from=partitionGptVO.getFsFormated();
        if(from.equals("ext2")) {
            if(to.equals("ext3")) upgradeExt2Ext3();
            if(to.equals("ext4")) upgradeExt2Ext4();
        }
        if(from.equals("ext3")) {
            if(to.equals("ext2")) upgradeExt3Ext2();
            if(to.equals("ext4")) upgradeExt3Ext4();
        }

    }
    /**
     * Images the partition with dd in 64k blocks to /sdcard/AParted/Part_<num>.img. With compress
     * set, dd is piped through lzop -1 into Part_<num>.img.lzo instead. conv=sync,noerror keeps
     * reading past read errors and pads short blocks.
     */
    public String backup(boolean compress) throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        Utils.createPartedSdcardFolder();
        sendMessageIntString( mHandler,"Backup partition, this will take a long time, please wait.");
        if(!compress)
            cmd=execBusybox.getPath()+" dd  conv=sync,noerror bs=64k if="+partDevice+" of="+"/sdcard/AParted/Part_"+partitionGptVO.getNum()+".img";
        else
            cmd=execBusybox.getPath()+" dd conv=sync,noerror bs=64k if="+partDevice+" | "+execBusybox.getPath()+" lzop -1 >/sdcard/AParted/Part_"+partitionGptVO.getNum()+".img.lzo";
    out=Utils.execScriptSudoError(cmd,Config.APP_DIR +"script.sh",this.execBusybox.isRequireLibs());
        return out;
    }
    /**
     * The image file path is single-quoted for the shell, while partDevice is inserted as it is.
     * The compressed path decompresses with lzop -d -c and pipes the result into dd.
     */
    public String flash(boolean compress,String file) throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        Utils.createPartedSdcardFolder();
        sendMessageIntString( mHandler,"Flashing partition, this will take a long time, please wait.");
        if(!compress)
            cmd=execBusybox.getPath()+" dd  conv=sync,noerror bs=64k if="+shellQuote(file)+" of="+partDevice;
        else
            cmd=execBusybox.getPath()+" lzop -d -c "+shellQuote(file)+" | "+execBusybox.getPath()+" dd conv=sync,noerror bs=64k of="+partDevice;

        out=Utils.execScriptSudoError(cmd,Config.APP_DIR +"script.sh",this.execBusybox.isRequireLibs());
        return out;
    }
    /**
     * Differs from flash only in its compressed path, which redirects lzop output straight to the
     * device with no dd, and in returning nothing.
     */
    public void restore(boolean compress,String file) throws Exception {
        if(Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);
        Utils.createPartedSdcardFolder();
        sendMessageIntString( mHandler,"Backup partition, this will take a long time, please wait.");
        if(!compress)
            cmd=execBusybox.getPath()+" dd conv=sync,noerror bs=64k if="+shellQuote(file)+" of="+partDevice;
        else
            cmd=execBusybox.getPath()+" lzop -d -c "+shellQuote(file)+" > "+partDevice;
      out=Utils.execScriptSudoError(cmd,Config.APP_DIR +"script.sh",this.execBusybox.isRequireLibs());
    }
    /**
     * Example: it's becomes 'it'\''s': the quote is closed, an escaped quote is added, and the
     * quote is reopened.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
    /**
     * custom_progress tells the receiver what kind of message this is, and new_progress carries
     * the percentage. Any exception, such as from a null handler, is swallowed so that reporting
     * never aborts the operation.
     */
    public void sendMessageProgress(Handler handler, int customProgress, int newProgress) {
        try{
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("custom_progress",customProgress);
        b.putInt("new_progress",newProgress);
        msg.setData(b);
        handler.sendMessage(msg);
        }catch (Exception e){}
    }
    /**
     * Posts status text under new_message, swallowing failures in the same way as
     * sendMessageProgress.
     */
    void sendMessageIntString(Handler handler, String newMessage) {
        try{
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        // HANDLE_SET_MESSAGE marks a text message. wipe sends progress under HANDLE_UPDATE_PROGRESS.
        b.putInt("custom_progress", Constants.HANDLE_SET_MESSAGE);
        b.putString("new_message", newMessage);
        msg.setData(b);
        handler.sendMessage(msg);
        }catch (Exception e){}
    }
}
