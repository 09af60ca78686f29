/*
 * Runs partition creation, and optional formatting, on a background thread and reports progress to
 * the UI through a Handler. The worker checks root, trims the requested end, disables swap and
 * unmounts, creates the partition with UnknownFs.mkpart, syncs and reloads the disk info. When
 * formatting, it finds the new partition's number in Config.diskGptVO by start and end, picks a
 * Filesystem subclass from the chosen name and runs mkfs. partitionGptVO is the presenter's own
 * object, so the presenter sees every change made here. Each message carries its code under
 * "custom_progress", with either a percentage or a text.
 */
package com.ralvatro.apartedgpt.Create;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.business.DiskUtils;
import com.ralvatro.apartedgpt.business.EmmcException;
import com.ralvatro.apartedgpt.business.ExFatFs;
import com.ralvatro.apartedgpt.business.ExtFs;
import com.ralvatro.apartedgpt.business.F2fsFs;
import com.ralvatro.apartedgpt.business.Fat32Fs;
import com.ralvatro.apartedgpt.business.Filesystem;
import com.ralvatro.apartedgpt.business.HpfsFs;
import com.ralvatro.apartedgpt.business.NtfsFs;
import com.ralvatro.apartedgpt.business.SwapFs;
import com.ralvatro.apartedgpt.business.UnknownFs;

import java.util.Iterator;

class CreateModel {
    private CreatePresenter createPresenter;
    private PartitionGptVO partitionGptVO;
    private Handler mHandler;
    private DiskUtils diskUtils;
    /**
     * mHandler receives every message from the worker thread. DiskUtils performs the sync, unmount
     * and swap calls.
     */
    CreateModel(CreatePresenter createPresenter, Handler mHandler) {
        this.createPresenter = createPresenter;
        this.partitionGptVO = createPresenter.partitionGptVO;
        this.mHandler = mHandler;
        diskUtils = new DiskUtils();
    }

    /**
     * Returns at once, and results arrive only as Handler messages. Progress runs 10, 15, 20, 30,
     * 40, 50, then 55, 60, 65, 70, 80 when formatting, then 100 followed by HANDLE_FINALIZED.
     */
    void createPartition(final boolean format) {
        // Execute create partition in background
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // After the root check, the end is lowered by 1048576 (1024 × 1024) on the
                    // shared object itself, so each call of this method lowers it again. Without
                    // root, only HANDLE_UNEXPECTED_ERROR with su_error is sent.
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 10);
                    // Check device has ROOT privileges
                    if (Config.checkRoot(5)) {
                        // Modify new partitionGptVO to EndCurrent - 1M
                        partitionGptVO.setEnd(partitionGptVO.getEnd() - 1048576L);
                        // Disabled all possible swap partition
                        diskUtils.disableSwapPartition();
                        sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 15);
                        // unMount all partitions
                        diskUtils.unMount(mHandler);
                        sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 20);
                        sendMessageIntString(Constants.HANDLE_SET_PARTITION_INFO,
                                Config.resources.getString(R.string.create_partition));

                        // Create the new partition
                        PartitionGptVO newPartitionGptVO = new UnknownFs(partitionGptVO, mHandler).mkpart();
                        // Only the start and end of the object returned by mkpart are used, in the
                        // number lookup below.
                        sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 30);
                        diskUtils.sync();
                        sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 40);
                        // The disk info is reloaded after the sync and before the new partition's
                        // number is looked up.
                        createPresenter.mainActivity.mainPresenter.mainModel.getDiskInfo(mHandler);
                        sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 50);
                        // Format the New Partition
                        if (format) {
                            // Three one-second pauses separate the unmount, the sync and a second
                            // unmount before mkfs runs.
                            Thread.sleep(1000);
                            diskUtils.unMount(mHandler);
                            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 55);
                            Thread.sleep(1000);
                            diskUtils.sync();
                            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 60);
                            Thread.sleep(1000);
                            diskUtils.unMount(mHandler);
                            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 65);
                            sendMessageIntString(Constants.HANDLE_SET_PARTITION_INFO,
                                    Config.resources.getString(R.string.format_partition));

                            // Get new partitionGptVO number to format
                            int numNewPartition =
                                    getNumNewPartition(newPartitionGptVO.getStart(),
                                            newPartitionGptVO.getEnd());
                            // A result below 1 means no listed partition matched. The exception
                            // goes to the catch below, which reports its message.
                            if (numNewPartition < 1) {
                                throw new Exception(
                                        "Error formatting the partition->No number detected.\n"
                                        + Config.resources.getString(R.string.report_bug));
                            }

                            // getFsObject builds every Filesystem from partitionGptVO, so the
                            // number must be set on it and not on newPartitionGptVO.
                            partitionGptVO.setNum(numNewPartition);
                            // getFsFormated holds the text chosen in ChooseFsView. A null value
                            // throws inside getFsObject and ends in the catch below.
                            getFsObject(partitionGptVO.getFsFormated()).mkfs();
                            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 70);
                            diskUtils.sync();
                            sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 80);
                            // Reload the disk info
                            createPresenter.mainActivity.mainPresenter.mainModel.getDiskInfo(mHandler);
                        }
                        sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 100);
                        sendMessageIntString(Constants.HANDLE_FINALIZED, null);
                    } else {
                        sendMessageIntString(Constants.HANDLE_UNEXPECTED_ERROR,
                                Config.resources.getString(R.string.su_error));
                    }
                } catch (Exception e) {
                    // Even on failure, the disk is synced and the info reloaded so the UI shows
                    // the real table, then the message is sent with code HANDLE_UNEXPECTED_ERROR.
                    try {
                        diskUtils.sync();
                    } catch (EmmcException e1) {
                        // A failed sync is only printed. The reload and the error message still
                        // follow.
                        e1.printStackTrace();
                    }
                    createPresenter.mainActivity.mainPresenter.mainModel.getDiskInfo(mHandler);
                    sendMessageIntString(Constants.HANDLE_UNEXPECTED_ERROR, e.getMessage());
                }
            }
        };
        thread.start();
    }

    /**
     * Returns the number of the first partition whose start equals start exactly and whose end
     * formats to the same FORMAT_SECTORS string as end, or -1 if none does.
     */
    private int getNumNewPartition(long start, long end) {
        int numNewPartition = -1;
        Iterator<PartitionGptVO> iParts = Config.diskGptVO.getListPartitions().iterator();
        while (iParts.hasNext()) {
            PartitionGptVO partitionGptVO = iParts.next();
            String endPartRound =
                    FormatData.formatData(
                            partitionGptVO.getEnd(), Config.diskGptVO.getSectorSize(), Constants.FORMAT_SECTORS);
            // Ends are compared as formatted strings, not as numbers, so two ends that format the
            // same count as equal.
            if (partitionGptVO.getStart() == start
                    && endPartRound.equals(FormatData.formatData(end,
                    Config.diskGptVO.getSectorSize(), Constants.FORMAT_SECTORS))) {
                numNewPartition = partitionGptVO.getNum();
                break;
            }
        }
        return numNewPartition;
    }

    /**
     * Each test replaces the previous value only on a match, and the names are distinct, so at
     * most one test matches. ext2, ext3 and ext4 all give ExtFs. The comparison is case-sensitive,
     * so any other or differently cased name, such as "Ext4", keeps UnknownFs.
     */
    private Filesystem getFsObject(String formatSelected) {
        Filesystem fsObject = new UnknownFs(this.partitionGptVO, mHandler);
        fsObject =
                formatSelected.equals("ext2") ? new ExtFs(partitionGptVO, mHandler)
                        : fsObject;
        fsObject =
                formatSelected.equals("ext3") ? new ExtFs(partitionGptVO, mHandler)
                        : fsObject;
        fsObject =
                formatSelected.equals("ext4") ? new ExtFs(partitionGptVO, mHandler)
                        : fsObject;
        fsObject =
                formatSelected.equals("fat32") ? new Fat32Fs(partitionGptVO, mHandler)
                        : fsObject;
        fsObject =
                formatSelected.equals("swap") ? new SwapFs(partitionGptVO, mHandler)
                        : fsObject;
        fsObject =
                formatSelected.equals("ntfs") ? new NtfsFs(partitionGptVO, mHandler)
                        : fsObject;
        fsObject =
                formatSelected.equals("exfat") ? new ExFatFs(partitionGptVO, mHandler)
                        : fsObject;
        fsObject =
                formatSelected.equals("f2fs") ? new F2fsFs(partitionGptVO, mHandler)
                        : fsObject;
        fsObject =
                formatSelected.equals("hfs+") ? new HpfsFs(partitionGptVO, mHandler)
                        : fsObject;

        return fsObject;
    }

    /**
     * Send handle messages.
     * int num --> Message code
     * String newMessage --> Text sent with the code*/
    private void sendMessageIntString(int num, String newMessage) {
        // Sends the code under "custom_progress" and the text under "new_message". The text may be
        // null, as with HANDLE_FINALIZED. Any failure to send is dropped silently.
        try {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("custom_progress", num);
            b.putString("new_message", newMessage);
            msg.setData(b);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Uses the handler passed in, not the field. The percentage goes under "new_progress", next to
     * the code under the same "custom_progress" key that text messages use. Send failures are
     * ignored.
     */
    public void sendMessageProgress(Handler handler, int customProgress, int newProgress) {
        try {
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("custom_progress", customProgress);
            bundle.putInt("new_progress", newProgress);
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (Exception e) {
            ;
        }
    }

}
