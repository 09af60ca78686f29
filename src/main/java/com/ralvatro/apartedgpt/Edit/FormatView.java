/*
 * Shows a dialog where the user picks one file system for a partition and passes the choice to the
 * edit presenter. showDialog builds the dialog and its views afresh, attaches the listeners, then
 * checks the box that matches the cloned partition's current file system. The nine check boxes
 * behave as one exclusive group: each click clears them all and checks only the clicked one, and
 * formatSelected keeps its label. OK passes that label to EditPresenter.onClickFormat and closes
 * the dialog, while Cancel only closes it. One shared one-second timestamp guards both buttons.
 */
package com.ralvatro.apartedgpt.Edit;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.R;

class FormatView
{
    /**
     * Supplies the activity used as the dialog's context and the cloned partition whose file
     * system is preselected, and receives the chosen file system when OK is tapped.
     */
    private EditPresenter editPresenter;

    private Dialog dialogFormat;
    private CheckBox radioButtonExt2;
    private CheckBox radioButtonExt3;
    private CheckBox radioButtonExt4;
    private CheckBox radioButtonF2fs;
    private CheckBox radioButtonSwap;
    private CheckBox radioButtonFat32;
    private CheckBox radioButtonExfat;
    private CheckBox radioButtonNtfs;
    private CheckBox radioButtonHfs;

    private Button buttonOkFormat;
    private Button buttonCancelFormat;

    private AlphaAnimation alphaAnimation;

    FormatView(EditPresenter editPresenter)
    {
        this.editPresenter = editPresenter;
        alphaAnimation = new AlphaAnimation(1F, 0.7F);
    }

    void showDialog()
    {
        // A new Dialog and new view references are made on every call, so the listeners set below
        // always belong to the dialog now being shown.
        dialogFormat = new Dialog(editPresenter.mainActivity);
        dialogFormat.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFormat.setContentView(R.layout.format);

        radioButtonExt2 = (CheckBox)dialogFormat.findViewById(R.id.radioButtonExt2);
        radioButtonExt3 = (CheckBox)dialogFormat.findViewById(R.id.radioButtonExt3);
        radioButtonExt4 = (CheckBox)dialogFormat.findViewById(R.id.radioButtonExt4);
        radioButtonF2fs = (CheckBox)dialogFormat.findViewById(R.id.radioButtonF2fs);
        radioButtonSwap = (CheckBox)dialogFormat.findViewById(R.id.radioButtonSwap);
        radioButtonFat32 = (CheckBox)dialogFormat.findViewById(R.id.radioButtonFat32);
        radioButtonExfat = (CheckBox)dialogFormat.findViewById(R.id.radioButtonExfat);
        radioButtonNtfs = (CheckBox)dialogFormat.findViewById(R.id.radioButtonNtfs);
        radioButtonHfs = (CheckBox)dialogFormat.findViewById(R.id.radioButtonHfs);

        buttonOkFormat = (Button) dialogFormat.findViewById(R.id.buttonOkFormat);
        buttonCancelFormat = (Button) dialogFormat.findViewById(R.id.buttonCancelFormat);

        AnimateWindows.setAnimationButton(buttonOkFormat);
        AnimateWindows.setAnimationButton(buttonCancelFormat);

        // Listeners are attached before the default box is checked; setChecked does not fire an
        // OnClickListener, so the preselection leaves formatSelected untouched until the next line
        // sets it.
        setActions();

        setDefaultCheck(editPresenter.partitionGptVOCloned.getFsFormated());
        // Starts the selection at the partition's current file system, so pressing OK without
        // touching a box passes that same name, for example ext4 when the partition is already
        // ext4.
        formatSelected = editPresenter.partitionGptVOCloned.getFsFormated();

        dialogFormat.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogFormat.show();
    }

    /**
     * Label text of the last clicked box, or the partition's current file system name until a box
     * is clicked; this is the value given to onClickFormat.
     */
    private String formatSelected = "";
    /**
     * Time of the last accepted OK or Cancel tap, in elapsedRealtime milliseconds; both buttons
     * share this one value.
     */
    private long mLastClickTime = 0;

    private void setAllCheckBoxFalse()
    {
        radioButtonExt2.setChecked(false);
        radioButtonExt3.setChecked(false);
        radioButtonExt4.setChecked(false);
        radioButtonF2fs.setChecked(false);
        radioButtonSwap.setChecked(false);
        radioButtonFat32.setChecked(false);
        radioButtonExfat.setChecked(false);
        radioButtonNtfs.setChecked(false);
        radioButtonHfs.setChecked(false);
    }

    private void setActions()
    {
        // Every box's listener does the same steps. A CheckBox toggles itself before its click
        // listener runs, so clicking an already checked box would uncheck it; clearing all boxes
        // and then checking the clicked one leaves exactly one checked either way.
        radioButtonExt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns the CharSequence from getText into a
                // String.
                formatSelected = ""+((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });
        radioButtonExt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = ""+((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });
        radioButtonExt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = ""+((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });
        radioButtonF2fs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                formatSelected = ""+((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });
        radioButtonSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = ""+((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });
        radioButtonFat32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = ""+((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });
        radioButtonExfat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = ""+((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });
        radioButtonNtfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = ""+((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });
        radioButtonHfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox) v).getText();
                setAllCheckBoxFalse();
                ((CheckBox) v).setChecked(true);
            }
        });

        buttonOkFormat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // A second tap within one second of the previous accepted tap is dropped, so
                // onClickFormat is not called twice for one choice.
                if(isDoubleClick())
                    return;

                // The presenter is told about the choice before the dialog is dismissed.
                editPresenter.onClickFormat(formatSelected);
                dialogFormat.dismiss();
            }
        });

        buttonCancelFormat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if(isDoubleClick())
                    return;

                dialogFormat.dismiss();
            }
        });
    }

    /**
     * Checks at most one box, the one whose name equals fsName; an unknown or empty name leaves
     * all boxes unchecked. fsName must not be null, since equals is called on it. The HFS box
     * matches the string hfs+.
     */
    private void setDefaultCheck(String fsName)
    {
        if(fsName.equals("ext2"))
            radioButtonExt2.setChecked(true);

        if(fsName.equals("ext3"))
            radioButtonExt3.setChecked(true);

        if(fsName.equals("ext4"))
            radioButtonExt4.setChecked(true);

        if(fsName.equals("f2fs"))
            radioButtonF2fs.setChecked(true);

        if(fsName.equals("swap"))
            radioButtonSwap.setChecked(true);

        if(fsName.equals("hfs+"))
            radioButtonHfs.setChecked(true);

        if(fsName.equals("fat32"))
            radioButtonFat32.setChecked(true);

        if(fsName.equals("exfat"))
            radioButtonExfat.setChecked(true);

        if(fsName.equals("ntfs"))
            radioButtonNtfs.setChecked(true);
    }

    // Ignores clicks that come within one second of the last accepted one
    private boolean isDoubleClick()
    {
        // The timestamp moves only when a tap is accepted, so all taps during the second after an
        // accepted one are ignored.
        if((SystemClock.elapsedRealtime() - mLastClickTime) < 1000)
            return true;
        else
            mLastClickTime = SystemClock.elapsedRealtime();

        return false;
    }
}
