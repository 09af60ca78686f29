/*
 * Shows a dialog where the user picks the partition table type for the sd card, MSDOS or GPT, held
 * in tableSelected. show() inflates the layout and wires the check boxes and cancel button before
 * the dialog appears. ToolsPresenter attaches the select button's listener only after show()
 * returns, and reads tableSelected when the user confirms. Cancel only dismisses the dialog; the
 * presenter also clicks it itself to close this dialog once the destructive step is confirmed.
 */
package com.ralvatro.apartedgpt.ToolsUI;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Views.MView;

public class PartitionTableView extends Dialog implements MView {
    private CheckBox checkBoxMSDOS;
    private CheckBox checkBoxGPT;
    /**
     * Package-visible so ToolsPresenter can attach the select handler and trigger cancel from
     * outside.
     */
    Button buttonSelect;
    Button buttonCancel;
    /**
     * Starts as MSDOS, matching no tap at all; the presenter reads it at confirmation, so it holds
     * the last box tapped.
     */
    String tableSelected="MSDOS";
    private ToolsPresenter toolsPresenter;

    @Override public void show() {
        // The title feature must be requested before setContentView, and setObjectsUI must run
        // before setAnimations and setActions, which use the views it looks up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_table);
        setObjectsUI();
        setAnimations();
        setActions();
        super.show();
    }

    public PartitionTableView(ToolsPresenter toolsPresenter) {
        // Built on the shared Config.ctx; the presenter is kept only so the dialog stays tied to
        // it.
        super(Config.ctx, R.style.CustomDialogAnimateSliceFromLeft);
        this.toolsPresenter = toolsPresenter;
    }

    @Override public void setObjectsUI() {
        checkBoxMSDOS = (CheckBox) findViewById(R.id.checkBoxMSDOS);
        checkBoxGPT = (CheckBox) findViewById(R.id.checkBoxGPT);
        buttonSelect = (Button) findViewById(R.id.buttonOkSetPart);
        buttonCancel = (Button) findViewById(R.id.buttonCancelSetPart);
    }

    @Override
    public void setStyles() {

    }

    @Override public void setValues() {

    }

    @Override public void setAnimations() {
        AnimateWindows.setAnimationButton(buttonSelect);
        AnimateWindows.setAnimationButton(buttonCancel);
    }

    @Override public void setActions() {
        // The two check boxes act as a pair: ticking one unticks the other and sets tableSelected
        // to "MSDOS" or "GPT"; a tap on the ticked one keeps it ticked.
        checkBoxMSDOS.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                tableSelected="MSDOS";
                checkBoxMSDOS.setChecked(true);
                checkBoxGPT.setChecked(false);
            }
        });
        checkBoxGPT.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                tableSelected="GPT";
                checkBoxGPT.setChecked(true);
                checkBoxMSDOS.setChecked(false);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });
    }
}
