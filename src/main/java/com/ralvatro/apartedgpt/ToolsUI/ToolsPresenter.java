/*
 * Drives the tools menu: it opens dialogs, asks for confirmation, starts ToolsModel operations and
 * turns the model's messages into progress, error and success dialogs. Messages reach
 * handlerDialogProgress, whose methods act on whichever of the shared progressBarCustom or
 * dialogProgressSwap fields the current operation set. Swap is two steps: onClickSwap shows a
 * waiting dialog and asks for the current state, and the HANDLE_UPDATE_SWAP reply swaps it for a
 * confirmation that starts changeSwap. isDoubleClick drops taps that come too soon after an
 * accepted one.
 */
package com.ralvatro.apartedgpt.ToolsUI;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.GifDecoderView;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Views.DialogConfirmation;
import com.ralvatro.apartedgpt.Views.ProgressBarCustom;

import java.io.IOException;
import java.io.InputStream;

public class ToolsPresenter {
    private ToolsModel toolsModel;
    private ProgressBarCustom progressBarCustom;
    private Dialog dialogProgressSwap;
    private PartitionTableView partitionTableView;
    /**
     * Shared by every guarded button, so an accepted tap on one blocks taps on any other for a
     * second.
     */
    private long mLastClickTime = 0;

    public ToolsPresenter() {
       this.toolsModel=new ToolsModel(this);
    }

    public void showDialog() {
        ToolsView toolsView = new ToolsView();
        // A new ToolsView is built each time, and its show() inflates and wires it.
        toolsView.show();
    }

    public void onClickFixSdCard() {
        partitionTableView=new PartitionTableView(this);
        // show() must run before the select listener is set, since buttonSelect is only looked up
        // inside show().
        partitionTableView.show();
        partitionTableView.buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (isDoubleClick()) return;
                // Element 0 of the buttons returned by DialogConfirmation.show is taken as the
                // confirm button.
                DialogConfirmation.show(Config.resources.getString(R.string.set_partition_table),Config.resources.getString(R.string.warning_destroy_data),null)[0].setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        if (isDoubleClick()) return;
                        // Clicking cancel closes the table dialog through its own listener.
                        partitionTableView.buttonCancel.performClick();
                        DialogConfirmation.dialogConfirmationWithPartInfo.dismiss();
                        // The table type is read here, at confirmation, so a later tap in the
                        // table dialog has no effect.
                        toolsModel.fixSdCard(partitionTableView.tableSelected);
                        progressBarCustom =new ProgressBarCustom(((MainActivity)Config.ctx),Config.resources.getString(R.string.set_partition_table),false,Constants.ACTION_FIX_SDCARD);
                        progressBarCustom.setMax(100);
                        progressBarCustom.createAndShow();
                    }
                });
            }
        });
    }


    public void onClickSwap() {
        if (isDoubleClick()) return;
        // The waiting dialog appears right after the check starts; the answer comes back through
        // handlerDialogProgress.
        toolsModel.getSwapsEnabled();
        showProgressSwap();
    }

    public void onClickUnmount() {
        DialogConfirmation.show(Config.resources.getString(R.string.unmount_sdcard), Config.resources.getString(R.string.unmount_sdcard_dialog),null)[0].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (isDoubleClick()) return;
                DialogConfirmation.dialogConfirmationWithPartInfo.dismiss();
                progressBarCustom = new ProgressBarCustom(((MainActivity)Config.ctx), Config.resources.getString(R.string.unmounting_sdcard_dialog), false,Constants.ACTION_UNMOUNT);
                progressBarCustom.createAndShow();
                progressBarCustom.setMax(100);
                // Unlike the fix flow, the progress bar exists before the model thread starts.
                toolsModel.unmount();
            }
        });
    }

    /* HANDLERS */
    Handler handlerDialogProgress =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The type under custom_progress picks the branch; unknown types are ignored and
                // any exception from a handler method is swallowed.
                switch (msg.getData().getInt("custom_progress")) {
                    case Constants.HANDLE_UPDATE_PROGRESS: {
                        int progress = msg.getData().getInt("new_progress");
                        handleUpdateProgress(progress);
                        break;
                    }
                    // Replaces the text of the open progress bar, if there is one.
                    case Constants.HANDLE_SET_MESSAGE: {
                        String newMessage = msg.getData().getString("new_message");
                        handleSetMsg(newMessage);
                        break;
                    }
                    case Constants.HANDLE_FINALIZED: {
                        String newMessage = msg.getData().getString("new_message");
                        handleFinalize(newMessage);
                        break;
                    }
                    case Constants.HANDLE_SU_ERROR: {
                        String newMessage = msg.getData().getString("new_message");
                        handleSuError(newMessage);
                        break;
                    }
                    case Constants.HANDLE_UNEXPECTED_ERROR: {
                        String newMessage = msg.getData().getString("new_message");
                        handleUnexpectedError(newMessage);
                        break;
                    }
                    case Constants.HANDLE_UPDATE_SWAP: {
                        handleUpdateSwap();
                        break;
                    }
                }
            }
            catch (Exception ex){

            }
        };
    };

    private void handleSuError(String newMessage) {
        // Closes the swap waiting dialog first, since an su error can come from the swap check.
        if(dialogProgressSwap!=null) {
            dialogProgressSwap.dismiss();
            dialogProgressSwap=null;
        }
        // A bar from an earlier operation stays in the field after cancel(), so it is shown again
        // here; a new one in error mode is built only when none was ever created.
        if(progressBarCustom ==null) {
            progressBarCustom =new ProgressBarCustom(((MainActivity)Config.ctx),newMessage,true, Constants.ACTION_SU_ERROR);
            progressBarCustom.createAndShow();
        }
        else{
            progressBarCustom.show();
        }
        // Title, text and button are overwritten either way so the dialog reads as an error with a
        // close button.
        progressBarCustom.setTitle(Config.resources.getString(R.string.error));
        progressBarCustom.setMessage(newMessage);
        progressBarCustom.buttonCancel.setText(R.string.close);
        progressBarCustom.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                progressBarCustom.cancel();
            }
        });
    }

    private void handleSetMsg(String newMessage) {
        if(progressBarCustom !=null)
            progressBarCustom.setMessage(newMessage);
    }

    private void handleUpdateProgress(int progress) {
        // Progress is ignored when no bar has been created yet.
        if(progressBarCustom !=null) {
            progressBarCustom.setProgress(progress);
            progressBarCustom.refreshProgress();
        }
    }

    private void handleUpdateSwap() {
       // The state reply ends the waiting dialog; nulling the field also keeps the 20 second timer
       // from dismissing it.
       if(dialogProgressSwap!=null) {
           dialogProgressSwap.dismiss();
           dialogProgressSwap = null;
       }

     // The prompt asks to disable when swap is active and to enable otherwise; the title stays the
     // enable text.
     String tempMsg =Config.resources.getString(R.string.enable_swap_dialog);

        if(Config.SWAP_ENABLED)
            tempMsg =Config.resources.getString(R.string.disable_swap_dialog);

        DialogConfirmation.show(Config.resources.getString(R.string.enable_swap), tempMsg,null)[0].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // SWAP_ENABLED is read again at click time to pick the progress text.
                String msg =Config.resources.getString(R.string.enabling_swap_dialog);
                if(Config.SWAP_ENABLED)
                    msg =Config.resources.getString(R.string.disabling_swap_dialog);
              DialogConfirmation.dialogConfirmationWithPartInfo.dismiss();
                progressBarCustom =new ProgressBarCustom(((MainActivity)Config.ctx),msg,false,Constants.ACTION_SWAP);
                progressBarCustom.createAndShow();
                progressBarCustom.setMax(100);
              toolsModel.changeSwap();
            }
        });
    }


    /**
     * An error from the swap check is shown as a su error is, in place of its waiting dialog;
     * otherwise only an open progress dialog shows it. The main view is shown in every case.
     */
    private void handleUnexpectedError(String newMessage) {
        if(dialogProgressSwap!=null) handleSuError(newMessage);
        else if(progressBarCustom !=null) {
            progressBarCustom.setTitle(Config.resources.getString(R.string.error));
            progressBarCustom.setMessage(newMessage);
            progressBarCustom.buttonCancel.setText(R.string.close);
            progressBarCustom.buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    progressBarCustom.cancel();
                }
            });
        }
        ((MainActivity)Config.ctx).mainPresenter.showMainView();
    }

    private void handleFinalize(String newMessage) {
        // showInfo returns buttons; element 0 is wired to click element 1 and then record an
        // action on advertissing, which may show an interstitial.
        final Button[] buttons=DialogConfirmation.showInfo(Config.resources.getString(R.string.success),newMessage);
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                buttons[1].performClick();
                ((MainActivity)Config.ctx).advertissing.addClickCountAction();
                ((MainActivity)Config.ctx).advertissing.showInterstialByClicks();
            }
        });
        ((MainActivity)Config.ctx).mainPresenter.showMainView();
        // The operation's progress bar closes only after the success dialog and main view are
        // shown.
        if(progressBarCustom !=null)
            progressBarCustom.cancel();
    }
    private void showProgressSwap() {
        // If the asset fails to open, streamGif stays null and is passed to GifDecoderView as is.
        InputStream streamGif = null;
        try {
             streamGif = Config.ctx.getAssets().open("circleprogres1.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        GifDecoderView gifDecoder = new GifDecoderView(Config.ctx, streamGif);
        dialogProgressSwap = new Dialog(Config.ctx);
        dialogProgressSwap.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProgressSwap.setContentView(R.layout.dialogprogress);
        // Not cancelable, so it closes only on a reply or when the timer runs out.
        dialogProgressSwap.setCancelable(false);
        try {
            dialogProgressSwap.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch(Exception ex){}
        LinearLayout linearLayout = (LinearLayout) dialogProgressSwap.findViewById(R.id.linearLayoutDialogProgress);
        linearLayout.addView(gifDecoder);
        // closes the waiting dialog after 20 seconds if no answer came
        new Thread() {
            public void run() {
                try {
                    int time=0;
                    while(time<20) {
                        sleep(1000);
                        time++;
                    }
                    // Reads the field after the wait; reply handlers set it to null once they
                    // dismiss the dialog.
                    if (dialogProgressSwap != null)
                        dialogProgressSwap.dismiss();
                } catch (Exception e) { }
            }
        }.start();
        dialogProgressSwap.show();
    }

    /**
     * A tap within 1000 ms of the last accepted one returns true without moving the time, so quick
     * taps are measured from the first; with taps at 5000, 5600 and 6100 ms, 5600 is dropped (600
     * ms) and 6100 accepted (1100 ms).
     */
    private boolean isDoubleClick(){
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }
}
