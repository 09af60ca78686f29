/*
 * Runs partition operations (delete, repair, format, resize, wipe, upgrade, backup, flash), each
 * on its own background thread, and reports to the UI only through a Handler. Each operation takes
 * the same path. It checks root, turns off swap, then syncs and unmounts. It then hands the work
 * to a Filesystem object chosen from the partition's stored filesystem name, and finally syncs,
 * rescans the disk and sends a closing message. Any exception goes to handleException, which shows
 * the error, rescans and sends HANDLE_UNEXPECTED_ERROR. Each message is a Bundle with a code under
 * "custom_progress" and either text under "new_message" or a percentage under "new_progress".
 */
package com.ralvatro.apartedgpt.Edit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.business.DiskUtils;
import com.ralvatro.apartedgpt.business.ExFatFs;
import com.ralvatro.apartedgpt.business.ExtFs;
import com.ralvatro.apartedgpt.business.F2fsFs;
import com.ralvatro.apartedgpt.business.Fat32Fs;
import com.ralvatro.apartedgpt.business.Filesystem;
import com.ralvatro.apartedgpt.business.HpfsFs;
import com.ralvatro.apartedgpt.business.NtfsFs;
import com.ralvatro.apartedgpt.business.SwapFs;
import com.ralvatro.apartedgpt.business.UnknownFs;

/**
 * Each public method starts a new thread and returns at once, so callers learn of progress,
 * success or failure only from messages posted to mHandler.
 */
class EditModel {
    private DiskUtils diskUtils;
    private EditPresenter editPresenter;
    /**
     * Receives every message sent here, and is also passed to each Filesystem object, to unMount
     * and to getDiskInfo.
     */
    private Handler mHandler;
    /**
     * Passed to every Filesystem built by getFsObject; format and resize change it before building
     * one, so that object sees the new values.
     */
    private PartitionGptVO partitionGptVO;

    EditModel(EditPresenter editPresenter, PartitionGptVO partitionGptVO, Handler mHandler) {
        this.editPresenter = editPresenter;
        this.partitionGptVO = partitionGptVO;
        this.mHandler = mHandler;
        this.diskUtils = new DiskUtils();
    }

    //-----------------------------------------------------------------------------------//
    //DELETE--------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//
    void delete() {
        // Progress goes 10, 20, 30, 40, 90, 100; the 100 step is sent only after handleFinalize
        // has already sent HANDLE_FINALIZED.
        new Thread() {
            public void run() {
                try {
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 10);
                    // On false, isSuDetected has already sent HANDLE_UNEXPECTED_ERROR, so the
                    // thread ends after the 10% step with no rescan or final message.
                    if (!isSuDetected()) return;
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 20);
                    // Every operation turns off swap and then syncs and unmounts, in this order,
                    // before the filesystem work.
                    diskUtils.disableSwapPartition();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 30);
                    syncAndUmount();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 40);
                    // The Filesystem subclass comes from the stored name in partitionGptVO, not
                    // from reading the disk.
                    getFsObject(partitionGptVO.getFsFormated()).delete();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 90);
                    handleFinalize(Config.resources.getString(R.string.partition_deleted));
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 100);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
                .start();
    }

    //-----------------------------------------------------------------------------------//
    //REPAIR--------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//
    void repair() {
        new Thread() {
            public void run() {
                try {
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 10);
                    if (!isSuDetected()) return;
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 20);
                    diskUtils.disableSwapPartition();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 30);
                    syncAndUmount();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 40);
                    // The fsck report text is kept and later sent as the message body instead of a
                    // fixed string.
                    String report = getFsObject(partitionGptVO.getFsFormated()).fsck();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 80);
                    diskUtils.sync();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 100);
                    // The report goes out after progress reaches 100, with code HANDLE_CLOSE_REPAIR, and
                    // replaces the usual final message; no rescan is done after a repair.
                    sendMessageIntString(Constants.HANDLE_CLOSE_REPAIR, report);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
                .start();
    }


    //-----------------------------------------------------------------------------------//
    //FORMAT--------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//
    void format(final String fsToFormat) {
        // The sequence matches delete, except that the target filesystem is stored first and a
        // "format" status line is shown before mkfs.
        new Thread() {

            public void run() {
                try {
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 10);
                    if (!isSuDetected()) return;
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 20);
                    diskUtils.disableSwapPartition();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 30);
                    syncAndUmount();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 40);
                    // This is set before getFsObject so the new object, which shares
                    // partitionGptVO, already carries the target type. The VO keeps this value
                    // even if mkfs throws.
                    partitionGptVO.setFsFormated(fsToFormat);
                    Filesystem fs = getFsObject(fsToFormat);
                    // HANDLE_SET_MESSAGE changes only the status text; the progress stays at 40
                    // until mkfs returns.
                    sendMessageIntString(Constants.HANDLE_SET_MESSAGE, Config.resources.getString(R.string.format));
                    fs.mkfs();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 90);
                    handleFinalize(Config.resources.getString(R.string.partition_formatted));
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 100);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
                .start();
    }

    //-----------------------------------------------------------------------------------//
    //RESIZE--------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//
    void resize() {
        new Thread() {
            public void run() {
                try {
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 10);
                    if (!isSuDetected()) return;

                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 20);
                    diskUtils.disableSwapPartition();

                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 30);
                    syncAndUmount();


                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 40);
                    // Pulls the end back by 1024 * 1024 = 1,048,576 units of whatever getEnd
                    // measures. For example, an end of 10,000,000 becomes 8,951,424. The change is
                    // written to the VO before getFsObject, so fs.resize works from the reduced
                    // end.
                    long newEnd = partitionGptVO.getEnd() - 1024 * 1024;
                    partitionGptVO.setEnd(newEnd);
                    Filesystem fs = getFsObject(partitionGptVO.getFsFormated());
                    sendMessageIntString(Constants.HANDLE_SET_MESSAGE, Config.resources.getString(R.string.resize));
                    fs.resize();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 80);
                    handleFinalize(Config.resources.getString(R.string.partition_resized));
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 100);
                } catch (Exception e) {
                    // This starts as the text form of the cause, which is "null" when there is
                    // none. In that case getCause().getMessage() throws a NullPointerException,
                    // which is swallowed, and the text stays "null".
                    String stackTrace = "" + e.getCause();
                    try {
                        stackTrace = e.getCause().getMessage();
                    } catch (Exception ignored) {

                    }
                    // With no cause, the shown message becomes "Error:null" followed by a newline
                    // and the original message.
                    handleException(new Exception("Error:" + stackTrace + "\n" + e.getMessage()));
                }
            }
        }
                .start();
    }


    //-----------------------------------------------------------------------------------//
    //WIPE--------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//

    void wipe() {
        // Unlike delete, repair, format, resize and upgrade, this sends no progress steps, only
        // status and final messages; backup and flash do the same.
        new Thread() {
            public void run() {
                try {
                    if (!isSuDetected()) return;
                    diskUtils.disableSwapPartition();
                    syncAndUmount();
                    getFsObject(partitionGptVO.getFsFormated()).wipe();
                    handleFinalize(Config.resources.getString(R.string.partition_wiped));
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
                .start();
    }

    //-----------------------------------------------------------------------------------//
    //UPGRADE--------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//

    void upgrade(final String fsToUpgrade) {
        new Thread() {
            public void run() {
                try {
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 10);
                    if (!isSuDetected()) return;
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 20);
                    diskUtils.disableSwapPartition();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 30);
                    syncAndUmount();
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 40);
                    Filesystem fsOld = getFsObject(partitionGptVO.getFsFormated());
                    // The object is built for the current filesystem and given the target name;
                    // partitionGptVO's stored filesystem name is not changed here.
                    fsOld.upgrade(fsToUpgrade);
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 80);
                    handleFinalize(Config.resources.getString(R.string.partition_upgraded));
                    sendMessageProgress(mHandler, Constants.HANDLE_UPDATE_PROGRESS, 100);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
                .start();
    }

    //-----------------------------------------------------------------------------------//
    //BACKUP--------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//

    void backup(final boolean isCompressed) {
        new Thread() {
            public void run() {
                try {
                    if (!isSuDetected()) return;
                    diskUtils.disableSwapPartition();
                    syncAndUmount();
                    // The returned location is placed on the line above the success text in the
                    // final message.
                    String finalLocation = getFsObject(partitionGptVO.getFsFormated()).backup(isCompressed);
                    handleFinalize(finalLocation + "\n" + Config.resources.getString(R.string.partition_backup_success));
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
                .start();
    }

    //-----------------------------------------------------------------------------------//
    //FLASH--------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//

    void flash(final boolean isCompressed, final String selectedImage) {
        new Thread() {
            public void run() {
                try {
                    if (!isSuDetected()) return;
                    diskUtils.disableSwapPartition();
                    syncAndUmount();
                    // The image path and compression flag are passed through unchanged to the
                    // chosen Filesystem object.
                    getFsObject(partitionGptVO.getFsFormated()).flash(isCompressed, selectedImage);
                    handleFinalize(Config.resources.getString(R.string.partition_flash_success));
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
                .start();
    }



    //-----------------------------------------------------------------------------------//
    //Only Private methods.-----------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------//
    private void syncAndUmount() throws Exception {
        // The sequence is sync, then a two second pause, then unmount. An interrupted sleep throws
        // InterruptedException, which reaches the calling operation's catch.
        diskUtils.sync();
        Thread.sleep(2000);
        diskUtils.unMount(mHandler);
    }

    private boolean isSuDetected() throws Exception {
        // The result decides alone whether the operation goes on; the argument is passed as given.
        boolean isSuEnabled = Config.checkRoot(5);
        if (isSuEnabled) {
            return true;
        } else {
            sendMessageIntString(Constants.HANDLE_UNEXPECTED_ERROR, Config.resources.getString(R.string.su_error));
            return false;
        }

    }


    /**
     * Order matters: sync, then a "scanning" status, then a rescan that runs on this worker
     * thread, then HANDLE_FINALIZED. The final message therefore arrives only after getDiskInfo
     * returns.
     */
    private void handleFinalize(String finalMessage) throws Exception {
        diskUtils.sync();
        sendMessageIntString(Constants.HANDLE_SET_MESSAGE, Config.resources.getString(R.string.scanning_disk));
        // If the rescan throws, the operation's catch runs handleException, which shows the error
        // and rescans a second time.
        editPresenter.mainActivity.mainPresenter.mainModel.getDiskInfo(mHandler);
        sendMessageIntString(Constants.HANDLE_FINALIZED, finalMessage);
    }

    /**
     * Shows the error for two seconds, rescans the disk because the operation may have left it
     * half changed, then sends the message with code HANDLE_UNEXPECTED_ERROR. A null message is shown as the text
     * "null".
     */
    private void handleException(Exception ex) {
        sendMessageIntString(Constants.HANDLE_SET_MESSAGE, Config.resources.getString(R.string.error) + ex.getMessage());
        // An interrupted pause is ignored and the rescan goes ahead at once.
        try{Thread.sleep(2000);}catch(Exception ignored){}
        sendMessageIntString(Constants.HANDLE_SET_MESSAGE, Config.resources.getString(R.string.scanning_disk));
        editPresenter.mainActivity.mainPresenter.mainModel.getDiskInfo(mHandler);
        // The same message text is sent twice, once with the error prefix as status and once as
        // the HANDLE_UNEXPECTED_ERROR body.
        sendMessageIntString(Constants.HANDLE_UNEXPECTED_ERROR, ex.getMessage());

    }

    /**
     * Any name not matched below falls back to UnknownFs. Matching is case-sensitive, so "EXT4"
     * gives UnknownFs. A null name throws NullPointerException, which the operation's catch
     * reports as an error.
     */
    private Filesystem getFsObject(String type) {
        Filesystem fs = new UnknownFs(partitionGptVO, mHandler);
        // ext2, ext3 and ext4 all map to ExtFs. The names are distinct, so at most one of these
        // independent checks replaces the fallback.
        if (type.equals("ext2")) {
            fs = new ExtFs(partitionGptVO, mHandler);
        }
        if (type.equals("ext3")) {
            fs = new ExtFs(partitionGptVO, mHandler);
        }
        if (type.equals("ext4")) {
            fs = new ExtFs(partitionGptVO, mHandler);
        }
        if (type.equals("fat32")) {
            fs = new Fat32Fs(partitionGptVO, mHandler);
        }

        if (type.equals("swap")) {
            fs = new SwapFs(partitionGptVO, mHandler);
        }
        if (type.equals("ntfs")) {
            fs = new NtfsFs(partitionGptVO, mHandler);
        }
        if (type.equals("exfat")) {
            fs = new ExFatFs(partitionGptVO, mHandler);
        }
        if (type.equals("f2fs")) {
            fs = new F2fsFs(partitionGptVO, mHandler);
        }
        if (type.equals("hfs+")) {
            fs = new HpfsFs(partitionGptVO, mHandler);
        }

        return fs;
    }



    private void sendMessageIntString(int what, String data) {
        try {
            // Any exception, for example from a null handler, is swallowed, so a failed post never
            // stops the operation that called it.
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // The code goes under "custom_progress", the same key that sendMessageProgress uses;
            // this method adds text under "new_message" instead of a number.
            bundle.putInt("custom_progress", what);
            bundle.putString("new_message", data);
            message.setData(bundle);
            mHandler.sendMessage(message);
        } catch (Exception ignored) {

        }
    }

    // to send over handler
    private void sendMessageProgress(Handler handler, int type, int bytes) {
        // Every caller passes mHandler and a percentage from 10 to 100 as the value named bytes,
        // stored under "new_progress"; failures to post are swallowed.
        try {
            Message m = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("custom_progress", type);
            b.putInt("new_progress", bytes);
            m.setData(b);
            handler.sendMessage(m);
        } catch (Exception ignored) {
        }
    }

}
