/*
 * Shows an inline tool panel under one partition row of the main activity's list, with buttons
 * that each open a confirmation dialog and then start an operation on EditModel while a
 * ProgressBarCustom dialog tracks it. showLayout must run first: it inflates the panel, binds the
 * buttons, wires their listeners and attaches the panel. The activity's editingPartition flag
 * blocks a second panel until Cancel, resize or finalize clears it. EditModel gets
 * handlerDialogProgress, whose messages update, close or replace the dialog held in the shared
 * progressBarCustom field. All buttons, including dialog confirm buttons, share one one-second
 * debounce in mLastClickTime.
 */
package com.ralvatro.apartedgpt.Edit;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.Views.DialogConfirmation;
import com.ralvatro.apartedgpt.Views.DialogSelectStorage;
import com.ralvatro.apartedgpt.Views.ProgressBarCustom;
import com.ralvatro.apartedgpt.business.Filesystem;

public class EditPresenter {
    MainActivity mainActivity;
    public  ResizePresenter resizePresenter;

    private EditModel editModel;

    private ScrollView scrollViewPartitions;
    /**
     * Copy made in the constructor. Dialogs, progress info and ResizePresenter use this copy,
     * while EditModel is given the original object, so changes made here, such as the format
     * filesystem, stay on the copy.
     */
    PartitionGptVO        partitionGptVOCloned;
    private Button        buttonDelete      , buttonRepair,
            buttonFormat      , buttonResize,
            buttonWipe        , buttonUpgrade,
            buttonBackup,
            buttonFlash;
    /**
     * Public, and also clicked from code. The error and finalize handlers call performClick on it
     * to remove the panel and restore the row.
     */
    public  Button        buttonCancel;

    private View   partitionModifyView;
    private LinearLayout linearLayoutPartition;
    private AlphaAnimation alphaAnimation;
    /**
     * Child index of the row inside mainActivity.linearLayoutPartitionList. It is also used as the
     * chart entry to highlight when the restored row is tapped.
     */
    private int idxView;
    /**
     * Null until the first confirmed operation, so every handler method checks it before use. Each
     * new operation replaces it with a new dialog.
     */
    public  ProgressBarCustom progressBarCustom;
    /**
     * elapsedRealtime in milliseconds of the last click that passed isDoubleClick. Setting it to 0
     * lets the next click through.
     */
    private long                  mLastClickTime = 0;

    /**
     * Field initializers run before this body, so handlerDialogProgress already exists when it is
     * passed to EditModel. A failing clone propagates CloneNotSupportedException to the caller,
     * and no presenter is built.
     */
    public EditPresenter(MainActivity mainActivity, PartitionGptVO partitionGptVO)
            throws CloneNotSupportedException{
        this.mainActivity = mainActivity;
        partitionGptVOCloned = (PartitionGptVO) partitionGptVO.clone();
        editModel = new EditModel(this, partitionGptVO, handlerDialogProgress);
        // Fades from full to 70% opacity. It is played on the row when the row is tapped after
        // Cancel has closed the panel.
        this.alphaAnimation = new AlphaAnimation(1f, 0.7f);
    }

    public void showLayout(int idxView){
        // Returns with no effect while another partition is being created or edited, so only one
        // tool panel is open at a time.
        if(mainActivity.creatingPartition || mainActivity.editingPartition)
            return;

        mainActivity.editingPartition = true;

        this.idxView = idxView;
        // getChildAt returns null for an index outside the list, and the later addView and
        // setOnClickListener calls would then throw.
        linearLayoutPartition = (LinearLayout) mainActivity.linearLayoutPartitionList.getChildAt(idxView);
        LayoutInflater inflater = (LayoutInflater)
                mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        partitionModifyView =
                inflater.inflate(R.layout.partition_tool_layout, null);

        // setObjectsUILayout must come first, because setAnimationsButtons and setActions read the
        // button fields it fills.
        setObjectsUILayout();
        setAnimationsButtons();
        setActions();
        linearLayoutPartition.addView(partitionModifyView);
        // While the panel is open, taps on the row itself do nothing. The Cancel handler puts a
        // row listener back.
        linearLayoutPartition.setOnClickListener(null);

        scrollToPartitionTop();
    }

    private void scrollToPartitionTop() {
        // This assumes the row has a LayoutTransition. Without one, getLayoutTransition returns
        // null and this call throws. A new listener is added on every showLayout and removes
        // itself once it has scrolled.
        linearLayoutPartition.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int event) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int event) {
                // getTop is the row's offset within its parent. With the partition list as the
                // scroll content, the expanded row lands at the top of the visible area.
                scrollViewPartitions.scrollTo(0, linearLayoutPartition.getTop());
                transition.removeTransitionListener(this);
            }
        });
    }

    private void setObjectsUILayout() {
        this.buttonDelete  = partitionModifyView.findViewById(R.id.buttonDeletePartition);
        this.buttonRepair = partitionModifyView.findViewById(R.id.buttonRepair);

        this.buttonFormat = partitionModifyView.findViewById(R.id.buttonFormat);
        this.buttonResize  = partitionModifyView.findViewById(R.id.buttonResize);

        this.buttonWipe   = partitionModifyView.findViewById(R.id.buttonWipe);
        this.buttonUpgrade   = partitionModifyView.findViewById(R.id.buttonUpgrade);

        this.buttonBackup = partitionModifyView.findViewById(R.id.buttonBackup);
        this.buttonFlash = partitionModifyView.findViewById(R.id.buttonFlash);

        this.buttonCancel = partitionModifyView.findViewById(R.id.buttonCancelPartition);

        // Looked up on the activity, not on the panel, because the scroll view is outside the
        // inflated layout.
        scrollViewPartitions = (ScrollView) mainActivity.findViewById(R.id.scrollViewPartitions);
    }

    private void onClickDelete(){
        // DialogConfirmation.show returns the dialog's buttons. Index 0 is the confirm button,
        // which gets the action here, and index 1 is clicked from code to close the dialog.
        final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.delete_partition),
                Config.resources.getString(R.string.delete_partition_dialog), partitionGptVOCloned);

        // The confirm listener shares mLastClickTime with the panel buttons. Example: Delete
        // tapped at 5000 ms and confirm at 5600 ms gives a difference of 600, which is below 1000,
        // so the tap is ignored and the dialog stays open.
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isDoubleClick()) return;
                    mainActivity.advertissing.addClickCountAction();
                    // Closes the confirmation before the operation starts. This runs before the
                    // try block's model call, so the dialog is gone even if editModel.delete
                    // throws.
                    buttons[1].performClick();
                    // If this presenter was built on the UI thread, messages sent to
                    // handlerDialogProgress are handled only after this listener returns. By then
                    // progressBarCustom already holds the dialog created below.
                    editModel.delete();

                    progressBarCustom = new ProgressBarCustom(mainActivity,
                            Config.resources.getString(R.string.deleting_partition_dialog)+partitionGptVOCloned.getNum(),
                            false, Constants.ACTION_DELETE_PARTITION);
                    progressBarCustom.createAndShow();
                    progressBarCustom.setTitle(Config.resources.getString(R.string.delete));
                    progressBarCustom.setMax(100);
                    progressBarCustom.setPartitionInfo(partitionGptVOCloned);
                }catch (Exception ex){
                    Log.d("", "Exception in onClickDelete:"+ex.getMessage());
                }

            }
        });
    }

    private void onClickRepair(){
        final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.repair_partition),
                Config.resources.getString(R.string.repair_partition_dialog), partitionGptVOCloned);

        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isDoubleClick()) return;
                    mainActivity.advertissing.addClickCountAction();
                    buttons[1].performClick();
                    // Repair does not end through the finalize path in this file. A
                    // HANDLE_CLOSE_REPAIR message closes the progress dialog and shows the repair
                    // output instead.
                    editModel.repair();
                    progressBarCustom = new ProgressBarCustom(mainActivity,
                            Config.resources.getString(R.string.repairing_partition_dialog)+partitionGptVOCloned.getNum(),
                            false, Constants.ACTION_REPAIR_PARTITION);
                    progressBarCustom.createAndShow();
                    progressBarCustom.setTitle(Config.resources.getString(R.string.repair));
                    progressBarCustom.setMax(100);
                    progressBarCustom.setPartitionInfo(partitionGptVOCloned);
                }catch (Exception ex){
                    Log.d("", "Exception in onClickRepair:"+ex.getMessage());
                }

            }
        });
    }

    void onClickFormat(final String newFs){
        // Set on the clone while the dialog is built, so the confirmation can display the chosen
        // filesystem; it is set back at once and applied again only when the user confirms.
        final String fsBefore = partitionGptVOCloned.getFsFormated();
        partitionGptVOCloned.setFsFormated(newFs);
        final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.format_partition),
                Config.resources.getString(R.string.format_partition_dialog), partitionGptVOCloned);
        partitionGptVOCloned.setFsFormated(fsBefore);

        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isDoubleClick()) return;
                    mainActivity.advertissing.addClickCountAction();
                    buttons[1].performClick();
                    // Applied before formatting starts, so the partition info shown in the
                    // progress dialog has the new filesystem. It stays on the copy even if the
                    // format later fails.
                    partitionGptVOCloned.setFsFormated(newFs);
                    editModel.format(newFs);
                    progressBarCustom = new ProgressBarCustom(mainActivity,
                            Config.resources.getString(R.string.formatting_partition_dialog)+partitionGptVOCloned.getNum(),
                            false, Constants.ACTION_FORMAT_PARTITION);
                    progressBarCustom.createAndShow();
                    progressBarCustom.setTitle(Config.resources.getString(R.string.format));
                    progressBarCustom.setMax(100);
                    progressBarCustom.setPartitionInfo(partitionGptVOCloned);
                }catch (Exception ex){
                    Log.d("", "Exception in onClickFormat:"+ex.getMessage());
                }

            }
        });
    }


    private void onClickResize(){
        // Only filesystems whose name starts with "ext", such as "ext4", or that equal "ntfs" can
        // be resized. Example: "vfat" fails both tests and shows the error dialog. A null
        // filesystem name throws here.
        if(!partitionGptVOCloned.getFsFormated().startsWith("ext") && !partitionGptVOCloned.getFsFormated().equals("ntfs")){
            final Button[] buttons = DialogConfirmation.show("Error",
                    "The filesystem "+partitionGptVOCloned.getFsFormated()+" doesn't support resize.", partitionGptVOCloned);

            // The error dialog has no action. The confirm button is hidden and the remaining
            // button, relabelled Close, only dismisses it.
            buttons[0].setVisibility(View.GONE);
            buttons[1].setText(R.string.close);
            return;
        }

        // The tool panel is removed and editingPartition is cleared before control passes to
        // ResizePresenter. That presenter gets the copy and the same row index, and is kept in the
        // public resizePresenter field.
        linearLayoutPartition.removeView(partitionModifyView);
        mainActivity.editingPartition = false;
        resizePresenter = new ResizePresenter(mainActivity, this, partitionGptVOCloned, idxView);
        resizePresenter.showLayout();
    }


    private void onClickWipe(){
        final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.wipe_partition),
                Config.resources.getString(R.string.wipe_partition_dialog), partitionGptVOCloned);

        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isDoubleClick()) return;
                    // Static flag shared across the app. It is reset before each wipe so that a
                    // value left by an earlier run does not carry into this one.
                    Filesystem.STOP_WIPE_ACTION = false;
                    mainActivity.advertissing.addClickCountAction();
                    buttons[1].performClick();
                    editModel.wipe();
                    progressBarCustom = new ProgressBarCustom(mainActivity,
                            Config.resources.getString(R.string.wiping_partition_dialog) + partitionGptVOCloned.getNum(),
                            false, Constants.ACTION_WIPE_PARTITION);
                    progressBarCustom.createAndShow();
                    progressBarCustom.setTitle(Config.resources.getString(R.string.wipe));
                    progressBarCustom.setPartitionInfo(partitionGptVOCloned);
                    progressBarCustom.setMax(100);
                } catch (Exception ex) {
                    Log.d("", "Exception in onClickWipe:" + ex.getMessage());
                }
            }

        });
    }

    void onClickBackup(final boolean compressed){
        final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.backup),
                Config.resources.getString(R.string.backup_partition_dialog), partitionGptVOCloned);

        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isDoubleClick()) return;
                    mainActivity.advertissing.addClickCountAction();
                    buttons[1].performClick();
                    editModel.backup(compressed);

                    // Unlike the fixed-percentage operations, backup passes true as the third
                    // argument and sets no maximum. Its message also omits the partition number.
                    progressBarCustom = new ProgressBarCustom(mainActivity,
                            Config.resources.getString(R.string.backup_partition),
                            true, Constants.ACTION_BACKUP_PARTITION);
                    progressBarCustom.createAndShow();
                    progressBarCustom.setTitle(Config.resources.getString(R.string.backup));

                    progressBarCustom.setPartitionInfo(partitionGptVOCloned);
                } catch (Exception ex) {
                    Log.d("", "Exception in onClickWipe:" + ex.getMessage());
                }
            }
        });
    }


    public void onClickFlash(final String filePath){

        final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.flash_edit_tool),
                Config.resources.getString(R.string.flash_partition_dialog), partitionGptVOCloned);

        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isDoubleClick()) return;

                    // The compression mode comes only from the file name's ending. Example:
                    // "/sdcard/p3.img.lzo" gives true and "/sdcard/p3.img" gives false.
                    final boolean compressed = filePath.endsWith("lzo");
                    mainActivity.advertissing.addClickCountAction();
                    buttons[1].performClick();
                    editModel.flash(compressed, filePath);

                    // Built like the backup dialog: true as the third argument, no setMax, and the
                    // tool name as the message.
                    progressBarCustom = new ProgressBarCustom(mainActivity,
                            Config.resources.getString(R.string.flash_edit_tool),
                            true, Constants.ACTION_FLASH_PARTITION);
                    progressBarCustom.createAndShow();
                    progressBarCustom.setTitle(Config.resources.getString(R.string.flash_edit_tool));

                    progressBarCustom.setPartitionInfo(partitionGptVOCloned);
                } catch (Exception ex) {
                    Log.d("", "Exception in onClickWipe:" + ex.getMessage());
                }
            }
        });
    }

    void onClickUpgrate(final String fsToUpgrade){
        final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.upgrade_partition),
                Config.resources.getString(R.string.upgrade_partition_dialog), partitionGptVOCloned);

        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isDoubleClick()) return;
                    mainActivity.advertissing.addClickCountAction();
                    buttons[1].performClick();
                    editModel.upgrade(fsToUpgrade);
                    // Upgrade uses the fixed 0 to 100 progress scale and puts the partition number
                    // in the message, as delete, repair, format and wipe do.
                    progressBarCustom = new ProgressBarCustom(mainActivity,
                            Config.resources.getString(R.string.upgrading_partition_dialog)+partitionGptVOCloned.getNum(),
                            false, Constants.ACTION_UPGRADE_PARTITION);
                    progressBarCustom.createAndShow();
                    progressBarCustom.setTitle(Config.resources.getString(R.string.upgrade));

                    progressBarCustom.setMax(100);
                    progressBarCustom.setPartitionInfo(partitionGptVOCloned);
                }catch (Exception ex){
                    Log.d("", "Exception in onClickUpgrate:"+ex.getMessage());
                }

            }
        });
    }


    private void setActions(){
        // Each listener returns early on a tap within one second of the last accepted click. The
        // first accepted tap also starts the window for the dialog it opens.
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDoubleClick()) return;
                onClickDelete();
            }
        });


        buttonRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDoubleClick()) return;
                onClickRepair();
            }
        });

        buttonFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDoubleClick()) return;
                // The filesystem choice is made in FormatView, which receives this presenter. No
                // dialog opens and nothing changes until that view acts.
                FormatView formatView = new FormatView(EditPresenter.this);
                formatView.showDialog();
            }
        });

        buttonResize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDoubleClick()) return;
                onClickResize();
            }
        });



        buttonWipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDoubleClick()) return;
                onClickWipe();
            }
        });


        buttonUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDoubleClick()) return;
                UpgradeView upgradeView = new UpgradeView(EditPresenter.this);
                upgradeView.show();
            }
        });


        buttonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDoubleClick()) return;
                BackupView backupView = new BackupView(EditPresenter.this);
                backupView.show();
            }
        });

        buttonFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDoubleClick()) return;
                // The flash source is chosen in DialogSelectStorage, which receives this
                // presenter. onClickFlash is public and takes the chosen file path.
                DialogSelectStorage dialogSelectStorage = new DialogSelectStorage(EditPresenter.this);
                dialogSelectStorage.show();
            }
        });


        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached through performClick from the error and finalize handlers, which
                // reset mLastClickTime first so this check passes.
                if(isDoubleClick()) return;

                mainActivity.chart.highlightValue(null);
                linearLayoutPartition.removeView(partitionModifyView);
                // Restores the row's normal background drawable and a tap listener. The tap
                // listener re-highlights this row's chart entry and plays the fade, but does not
                // reopen the panel.
                linearLayoutPartition.setBackground(mainActivity.getResources().getDrawable(R.drawable.entry_partition));
                linearLayoutPartition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.chart.highlightValue(idxView, 0);
                        v.startAnimation(alphaAnimation);
                    }
                });
                // Only editingPartition is cleared here. resizingPartition is left as it was.
                mainActivity.editingPartition = false;

            }
        });
    }

    private void setAnimationsButtons() {
        // Every button bound in setObjectsUILayout gets the same animation, including Cancel.
        AnimateWindows.setAnimationButton(buttonDelete);
        AnimateWindows.setAnimationButton(buttonRepair);

        AnimateWindows.setAnimationButton(buttonFormat);
        AnimateWindows.setAnimationButton(buttonResize);

        AnimateWindows.setAnimationButton(buttonWipe);
        AnimateWindows.setAnimationButton(buttonUpgrade);

        AnimateWindows.setAnimationButton(buttonBackup);
        AnimateWindows.setAnimationButton(buttonFlash);

        AnimateWindows.setAnimationButton(buttonCancel);
    }

    private boolean isDoubleClick(){

        // Blocked taps do not update the stored time, so repeated tapping cannot stretch the
        // window. Example: last accepted at 10000 ms, tap at 10500 gives 500, which is blocked,
        // and tap at 11000 gives 1000, which is not below 1000, so it passes and is stored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this presenter.
     * Senders put an int code under "custom_progress" and, depending on the code, a "new_message"
     * string or a "new_progress" int.
     */
    public Handler handlerDialogProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Bundle.getInt returns 0 when the key is missing. Codes that match no case are
                // ignored.
                int custom_progress = msg.getData().getInt("custom_progress");
                      switch (custom_progress){
                          // SET MESSAGE CASE
                          case Constants.HANDLE_SET_MESSAGE:
                              String newMessage = msg.getData().getString("new_message");
                              handleSetMessage(newMessage);
                              break;
                          case Constants.HANDLE_UPDATE_PROGRESS:
                              int newProgress = msg.getData().getInt("new_progress");
                              handleUpdateProgress(newProgress);
                              break;
                          case Constants.HANDLE_CLOSE_REPAIR:
                              String newMessageRepair = msg.getData().getString("new_message");
                              handleCloseRepair(newMessageRepair);
                              break;

                          case Constants.HANDLE_UNEXPECTED_ERROR:
                              String message   = msg.getData().getString("new_message");
                              handleUnexpectedError(message);
                              break;

                          case Constants.HANDLE_FINALIZED:
                              String messageFinalize = msg.getData().getString("new_message");
                              handleFinalize(messageFinalize);
                              break;
                      }
            }catch (Exception ex){

            }
        }
    };

    private void handleSetMessage(String newMessage) {
        if(progressBarCustom != null)
            progressBarCustom.setMessage(newMessage);
    }

    private void handleUpdateProgress(int newProgress) {
        if(progressBarCustom != null) {
            // refreshProgress follows setProgress so the displayed value is redrawn after each
            // update.
            progressBarCustom.setProgress(newProgress);
            progressBarCustom.refreshProgress();
        }

    }

    private void handleCloseRepair(String newMessage) {
        // Closing the progress dialog does not close the tool panel. editingPartition stays true
        // until the user presses Cancel.
        if(progressBarCustom != null)
            progressBarCustom.cancel();

        RepairView repairView = new RepairView(EditPresenter.this);
        repairView.show();
        // The repair output text is added after show has been called on the RepairView.
        repairView.appendText(newMessage);
    }

    private void handleUnexpectedError(String message) {
        if(progressBarCustom != null){
            progressBarCustom.setTitle(Config.resources.getString(R.string.error));
            // The indeterminate progress view is removed so the error message shows in its place.
            progressBarCustom.removeUndeterminedProgressView();
            progressBarCustom.setMessage(message);
            progressBarCustom.buttonCancel.setText(R.string.close);

            // The error state leaves the progress dialog open with a Close button that dismisses
            // it. The panel is closed and the list view restored underneath it straight away.
            progressBarCustom.buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBarCustom.cancel();
                }
            });
        }

        // Without this reset, a Cancel within a second of the last accepted click would return
        // early. The panel would stay attached and editingPartition would stay true.
        mLastClickTime = 0;
        buttonCancel.performClick();
        mainActivity.mainPresenter.showMainView();
    }

    private void handleFinalize(String message) {

        mainActivity.chart.highlightValue(null);
        mainActivity.mainPresenter.showMainView();
        // Cancel's isDoubleClick check is cleared first, so the panel is removed even when the
        // confirm tap came less than a second earlier.
        mLastClickTime = 0;
        buttonCancel.performClick();
        // The success dialog opens after the panel is removed. Its confirm button closes it and
        // then calls showInterstialByClicks.
        final Button[] buttons = DialogConfirmation.showInfo(Config.resources.getString(R.string.success), message);
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons[1].performClick();
                mainActivity.advertissing.showInterstialByClicks();
            }
        });

        // Cancel has already cleared editingPartition. In this file, resizingPartition is cleared
        // only here, so every operation that reaches finalize leaves both flags false.
        mainActivity.editingPartition = false;
        mainActivity.resizingPartition = false;
        // The progress dialog is closed last, after the success dialog has been shown. The field
        // keeps its reference afterwards.
        if(progressBarCustom != null)
            progressBarCustom.cancel();
    }




}
