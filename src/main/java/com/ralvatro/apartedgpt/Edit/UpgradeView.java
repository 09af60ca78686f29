/*
 * Shows a dialog for choosing a target ext filesystem for the partition being edited, then passes
 * the choice to the presenter. show() first binds the views of a newly built Dialog, then adds
 * button animations and click listeners, hides options based on the partition's current
 * filesystem, and displays the dialog. The three ext boxes act as one exclusive choice, and the
 * label of the last one clicked is kept in fsSelected. OK sends that label to
 * EditPresenter.onClickUpgrate and closes the dialog. Cancel only closes it, and both buttons
 * share a one-second double-tap guard.
 */
package com.ralvatro.apartedgpt.Edit;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Views.MView;

public class UpgradeView implements MView {

    /**
     * Supplies the activity that owns the dialog and the cloned partition whose formatted
     * filesystem decides which options appear. It also receives the chosen filesystem when OK is
     * pressed.
     */
    EditPresenter editPresenter;

    //*******************************************************
    //Variables
    //*******************************************************

    private Dialog dialogUpgrade;
    private TextView textViewUpgradeMessage;
    /**
     * These three boxes behave as a single exclusive choice: each click listener clears all of
     * them and then re-checks the one that was clicked.
     */
    private CheckBox radioButtonExt2;
    private CheckBox radioButtonExt3;
    private CheckBox radioButtonExt4;
    private Button buttonOkUpgrade;
    private Button buttonCancelUpgrade;

    /**
     * Holds the label text of the most recently clicked filesystem box. If OK is pressed before
     * any box is clicked, this empty string is what the presenter receives.
     */
    private String fsSelected = "";

    /**
     * Uptime in milliseconds of the last accepted OK or Cancel click. Both buttons share it, so a
     * tap on either one within a second of the other is ignored.
     */
    private long mLastClickTime = 0;

    UpgradeView(EditPresenter editPresenter) {
        this.editPresenter = editPresenter;
    }

    //*******************************************************
    //Common Methods
    //*******************************************************

    private void setAllCheckBoxFalse() {
        // Clears every box so the caller can check just one. The fields must already be bound by
        // setObjectsUI.
        radioButtonExt2.setChecked(false);
        radioButtonExt3.setChecked(false);
        radioButtonExt4.setChecked(false);
    }

    private void setFilesystemsToUgrade(String fs) {

        // Hides the box that matches the current filesystem, so it can't be picked as its own
        // target. For any other filesystem nothing is hidden here, and checkFilesystem handles
        // that case.
        if (fs.equals("ext2"))
            radioButtonExt2.setVisibility(View.GONE);
        if (fs.equals("ext3"))
            radioButtonExt3.setVisibility(View.GONE);
    }

    //*******************************************************
    //Dialogs
    //*******************************************************

    private boolean isDoubleClick() {
        //PREVENT double click
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return true;
        }
        // Only accepted clicks move the timestamp, so rejected taps don't extend the window. For
        // taps at 0, 400 and 1100 ms, the 400 ms tap is dropped and the 1100 ms tap passes.
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    //*******************************************************
    //Common View Methods
    //*******************************************************

    private void checkFilesystem(String fs) {
        // Any filesystem other than ext2 or ext3 has no upgrade path here. All options and the OK
        // button are hidden and the message is replaced, which leaves only Cancel.
        if (!fs.equals("ext2") && !fs.equals("ext3")) {
            buttonOkUpgrade.setVisibility(View.GONE);
            radioButtonExt2.setVisibility(View.GONE);
            radioButtonExt3.setVisibility(View.GONE);
            radioButtonExt4.setVisibility(View.GONE);
            textViewUpgradeMessage.setText(R.string.upgrade_only_ext);
        }
    }

    //*******************************************************
    //MView
    //*******************************************************

    @Override
    public void show() {

        // Views must be looked up first, because the animation, listener and hiding steps all
        // dereference the fields set here.
        setObjectsUI();
        setAnimations();
        setActions();
        setFilesystemsToUgrade(editPresenter.partitionGptVOCloned.getFsFormated());
        dialogUpgrade.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogUpgrade.show();
        // Runs after the dialog is displayed. It only changes visibility and text, so the change
        // still shows on screen.
        checkFilesystem(editPresenter.partitionGptVOCloned.getFsFormated());
    }

    @Override
    public void setObjectsUI() {

        //Upgrade
        dialogUpgrade = new Dialog(editPresenter.mainActivity);
        // A new Dialog is built on every show(). The no-title feature has to be requested before
        // setContentView inflates the layout.
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgrade.setContentView(R.layout.upgrade);

        textViewUpgradeMessage = (TextView) dialogUpgrade.findViewById(R.id.textViewUpgradeMessage);
        radioButtonExt2 = (CheckBox) dialogUpgrade.findViewById(R.id.radioButtonExt2Upgrade);
        radioButtonExt3 = (CheckBox) dialogUpgrade.findViewById(R.id.radioButtonExt3Upgrade);
        radioButtonExt4 = (CheckBox) dialogUpgrade.findViewById(R.id.radioButtonExt4Upgrade);
        buttonOkUpgrade = (Button) dialogUpgrade.findViewById(R.id.buttonOkUpgrade);
        buttonCancelUpgrade = (Button) dialogUpgrade.findViewById(R.id.buttonCancelUpgrade);

    }

    @Override
    public void setValues() {

    }

    @Override
    public void setActions() {

        //*******************************************************
        //CheckBox Upgrade
        //*******************************************************

        radioButtonExt2.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                CheckBox checkBox = (CheckBox) v;
                // Concatenating with an empty string turns the CharSequence label into the String
                // that OK later sends.
                fsSelected = "" + checkBox.getText();
                setAllCheckBoxFalse();
                checkBox.setChecked(true);
            }
        });

        radioButtonExt3.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                fsSelected = "" + checkBox.getText();
                setAllCheckBoxFalse();
                checkBox.setChecked(true);
            }
        });

        radioButtonExt4.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                fsSelected = "" + checkBox.getText();
                setAllCheckBoxFalse();
                checkBox.setChecked(true);
            }
        });


        //*******************************************************
        //Button Ok Upgrate
        //*******************************************************

        buttonOkUpgrade.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                // A quick double tap calls onClickUpgrate only once.
                if (isDoubleClick())
                    return;
                // The presenter is called before dismiss, with whatever fsSelected holds at that
                // moment.
                editPresenter.onClickUpgrate(fsSelected);
                dialogUpgrade.dismiss();
            }
        });

        //*******************************************************
        //Button Cancel Upgrate
        //*******************************************************

        buttonCancelUpgrade.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                if (isDoubleClick())
                    return;
                dialogUpgrade.dismiss();
            }
        });
    }

    @Override
    public void setStyles() {

    }

    @Override
    public void setAnimations() {
        AnimateWindows.setAnimationButton(buttonOkUpgrade);
        AnimateWindows.setAnimationButton(buttonCancelUpgrade);
    }
}
