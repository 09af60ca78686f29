/*
 * Shows a dialog that asks whether a backup should be compressed and passes the answer to the edit
 * presenter's onClickBackup. show() builds the dialog, wires its listeners, animates the buttons
 * and then displays it; any exception is ignored, so the dialog may simply not appear. The two
 * checkboxes behave as a pair, and both buttons share one timer that ignores repeated clicks.
 */
package com.ralvatro.apartedgpt.Edit;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Views.MView;

public class BackupView implements MView {
    private Dialog dialogBackup;
    private CheckBox radioButtonCompress, radioButtonNoCompress;
    private Button buttonOkBackup, buttonCancelBackup;
    EditPresenter editPresenter;

    BackupView(EditPresenter editPresenter) {
        this.editPresenter = editPresenter;
    }


    public void show() {
        try {
            setObjectsUI();
            setActions();
            setAnimations();
            dialogBackup.show();
        } catch (Exception ignored) {
        }
    }


    public void setObjectsUI() {
        dialogBackup = new Dialog(editPresenter.mainActivity);
        dialogBackup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBackup.setContentView(R.layout.backup);

        radioButtonCompress = (CheckBox) dialogBackup.findViewById(R.id.radioButtonCompressBackup);
        radioButtonNoCompress = (CheckBox) dialogBackup.findViewById(R.id.radioButtonNoCompressBackup);
        buttonOkBackup = (Button) dialogBackup.findViewById(R.id.buttonOkBackup);
        buttonCancelBackup = (Button) dialogBackup.findViewById(R.id.buttonCancelBackup);
    }


    public void setStyles() {

    }


    public void setValues() {

    }


    public void setActions() {
        // Checking one box unchecks the other. Clicking an already checked box unchecks it, so
        // both can end up unchecked.
        radioButtonCompress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                radioButtonNoCompress.setChecked(false);
            }
        });

        radioButtonNoCompress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                radioButtonCompress.setChecked(false);
            }
        });

        buttonOkBackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDoubleClick()) {
                    return;
                }

                // Only the compress box is read, so with both boxes unchecked the backup is
                // requested uncompressed (false).
                editPresenter.onClickBackup(radioButtonCompress.isChecked());
                dialogBackup.dismiss();
            }
        });

        buttonCancelBackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDoubleClick()) {
                    return;
                }

                dialogBackup.dismiss();
            }
        });
    }


    public void setAnimations() {
        AnimateWindows.setAnimationButton(buttonOkBackup);
        AnimateWindows.setAnimationButton(buttonCancelBackup);
    }

    /**
     * Shared by the OK and Cancel buttons, so a click on either starts the same one-second window.
     */
    private long mLastClickTime = 0;

    private boolean isDoubleClick() {
        // Evitamos la doble pulsación
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return true;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }
}
