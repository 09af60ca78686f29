/*
 * Carries out the sd card tools: rewriting the partition table, toggling swap, unmounting, and
 * checking whether swap is active. Each operation starts its own thread, checks root access with
 * Config.checkRoot(5), then calls DiskUtils or a root script and posts progress steps and a final
 * message. The swap check is meant to come before changeSwap, since the presenter's prompt depends
 * on the Config.SWAP_ENABLED value it sets. Errors never escape a thread; they become messages.
 */
package com.ralvatro.apartedgpt.ToolsUI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.business.DiskUtils;

/**
 * Runs the root disk tools on background threads and reports back only through
 * toolsPresenter.handlerDialogProgress, keyed by "custom_progress": HANDLE_UPDATE_PROGRESS progress, HANDLE_FINALIZED finished,
 * HANDLE_SU_ERROR su error, HANDLE_UNEXPECTED_ERROR error, HANDLE_UPDATE_SWAP swap state read.
 */
class ToolsModel {
    DiskUtils diskUtils;
    ExecVo execBusybox;
    ToolsPresenter toolsPresenter;

    ToolsModel(ToolsPresenter toolsPresenter) {
        this.toolsPresenter=toolsPresenter;
        // Busybox entry from the shared executable list, used to run cat as root in the swap
        // check.
        this.execBusybox = Constants.execVoList.get(Constants.BUSYBOX_IDX);
        // DiskUtils is given the disk held in Config.diskGptVO when the model is built.
        this.diskUtils=new DiskUtils(Config.diskGptVO);
    }

    void fixSdCard(final String tableSelected) {
        new Thread() {
            @Override public void run() {
                try {
                    // Progress runs 10, 20, 70, 80, 100 around the root check, the table steps and
                    // the disk reread.
                    sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,10);
                    // Without root only the su error is sent and progress stays at 10.
                    if(!Config.checkRoot(5))
                        sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_SU_ERROR, Config.resources.getString(R.string.su_error));
                    else{
                        sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,20);
                        // fixPartTable runs first, then setPartTable writes the type chosen in
                        // PartitionTableView.
                        diskUtils.fixPartTable();
                        sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,70);
                        diskUtils.setPartTable(tableSelected);
                        // The main model's disk reread is called on this thread before 100 and the
                        // finished message are sent.
                        sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,80);
                        ((MainActivity)Config.ctx).mainPresenter.mainModel.getDiskInfo(null);
                        sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,100);
                        sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_FINALIZED,Config.resources.getString(R.string.dev_fixed));
                    }
                }
                catch (Exception e) {
                    // Any exception, including from DiskUtils, becomes an error message carrying
                    // e.getMessage(), which may be null.
                    sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UNEXPECTED_ERROR,e.getMessage());
                }
            }
        }.start();
    }


    void changeSwap() {
        new Thread() {
            @Override public void run() {
                try {
                    sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,10);
                    if(!Config.checkRoot(5))
                        sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_SU_ERROR, Config.resources.getString(R.string.su_error));
                    else{
                        sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,20);
                        // The finished text is chosen from Config.SWAP_ENABLED as read after
                        // swap() returns.
                        diskUtils.swap();
                        if(Config.SWAP_ENABLED)
                            sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_FINALIZED,Config.resources.getString(R.string.swap_enabled));
                        else
                            sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_FINALIZED,Config.resources.getString(R.string.swap_disabled));
                        // Queued after HANDLE_FINALIZED, so the handler processes it after the
                        // finished message.
                        sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,90);
                    }
                }
                catch (Exception e) {
                    sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UNEXPECTED_ERROR,e.getMessage());
                }
            }
        }.start();
    }

    void unmount() {
        new Thread() {
            @Override public void run() {
                try {
                    sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,10);
                    if(!Config.checkRoot(5))
                        sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_SU_ERROR, Config.resources.getString(R.string.su_error));
                    else{
                        // A nonzero exit code is shown with the error text, held for 3 seconds,
                        // in place of the unmounted message.
                        int exitCode=diskUtils.unMount(toolsPresenter.handlerDialogProgress);
                        // Progress jumps from 10 to 100; unMount receives the handler and may post
                        // its own messages while it runs.
                        sendMessageProgress(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UPDATE_PROGRESS,100);
                        if(exitCode!=0) {
                            sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UNEXPECTED_ERROR, Config.resources.getString(R.string.error_unmounting)+exitCode);
                            Thread.sleep(3000);
                        }
                        else sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_FINALIZED,Config.resources.getString(R.string.sdcard_unmounted));
                    }
                }
                catch (Exception e) {
                    sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UNEXPECTED_ERROR,e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Reads /proc/swaps as root and sets Config.SWAP_ENABLED before sending HANDLE_UPDATE_SWAP, so the
     * handler sees the new value.
     */
    void getSwapsEnabled() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (!Config.checkRoot(5)) {
                        sendMessageIntString(toolsPresenter.handlerDialogProgress, Constants.HANDLE_SU_ERROR, Config.resources.getString(R.string.su_error));
                        // Returns without sending HANDLE_UPDATE_SWAP, so no swap prompt follows an
                        // su error.
                        return;
                    } else {
                        // Output of cat /proc/swaps via busybox, run as root through a script file
                        // in the app directory.
                        String partsDisk=Utils.execScriptSudo(execBusybox.getPath()+" cat /proc/swaps", Config.APP_DIR + "script.sh", false);
                        // swap counts as enabled if any partition of the sd card is listed as active swap
                        for(PartitionGptVO gptPart : Config.diskGptVO.getListPartitions()){
                            // Matches by substring, so partition 1 also matches p10 and up.
                            String partName = DiskUtils.partitionPath(gptPart.getNum());
                            if(partsDisk.contains(partName)){
                                Config.SWAP_ENABLED =true;
                                sendMessageIntString(toolsPresenter.handlerDialogProgress, Constants.HANDLE_UPDATE_SWAP, null);
                                // The first matching partition decides; the rest are not checked.
                                return;
                            }
                        }
                        // Reached when no partition path appears, including when the partition
                        // list is empty.
                        Config.SWAP_ENABLED =false;
                        sendMessageIntString(toolsPresenter.handlerDialogProgress, Constants.HANDLE_UPDATE_SWAP, null);
                    }

                }
                catch (Exception e) {
                    sendMessageIntString(toolsPresenter.handlerDialogProgress,Constants.HANDLE_UNEXPECTED_ERROR,e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Both senders obtain a message from the handler and store the type under custom_progress, the
     * key the presenter's handler switches on; here the payload is text under new_message,
     * possibly null. Any failure while sending is swallowed.
     */
    private void sendMessageIntString(Handler handler, int messageType, String data){
        try {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("custom_progress",messageType);
            bundle.putString("new_message",data);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }catch(Exception ex){}
    }

    /**
     * Same shape, but the payload is an int under new_progress, read for HANDLE_UPDATE_PROGRESS.
     */
    private void sendMessageProgress(Handler handler, int messageType, int progress){
        try {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("custom_progress",messageType);
            bundle.putInt("new_progress",progress);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }catch(Exception ex){}
    }
}
