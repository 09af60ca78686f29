/*
 * Shows the tools menu dialog with fix, swap, backup, restore, unmount and cancel buttons. show()
 * inflates the layout, looks up the buttons, animates them, wires actions and makes the window
 * background transparent before the dialog appears. Only cancel gets a listener here, and it
 * dismisses the dialog.
 */
package com.ralvatro.apartedgpt.ToolsUI;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Views.MView;

public class ToolsView extends Dialog implements MView {
    private Button buttonFixSd;
    private Button buttonSwap;
    private Button buttonBackup;
    private Button buttonUnmount;
    private Button buttonRestore;
    private Button buttonCancel;

    @Override public void show() {
        // The title feature has to be requested before setContentView, and setObjectsUI must run
        // before the steps that use the buttons.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tools);
        setObjectsUI();
        setAnimations();
        setActions();
        setStyles();
        super.show();
    }

    ToolsView() {
        // Package-private; ToolsPresenter.showDialog builds it on the shared Config.ctx.
        super(Config.ctx, R.style.CustomDialogAnimateSliceFromRight);
    }

    @Override public void setObjectsUI() {
        buttonFixSd = (Button) findViewById(R.id.buttonFixSdcard);
        buttonSwap = (Button) findViewById(R.id.buttonSwap);
        buttonBackup = (Button) findViewById(R.id.buttonToolsBackup);
        buttonRestore = (Button) findViewById(R.id.buttonRestore);
        buttonUnmount = (Button) findViewById(R.id.buttonUnmount);
        buttonCancel = (Button) findViewById(R.id.buttonCancelChangeDevice);
    }

    @Override
    public void setStyles() {
        // Transparent window, so only the layout's own background shows around the buttons.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override public void setValues() {

    }

    @Override public void setAnimations() {
        AnimateWindows.setAnimationButton(buttonFixSd);
        AnimateWindows.setAnimationButton(buttonSwap);
        AnimateWindows.setAnimationButton(buttonBackup);
        AnimateWindows.setAnimationButton(buttonRestore);
        AnimateWindows.setAnimationButton(buttonUnmount);
        AnimateWindows.setAnimationButton(buttonCancel);
    }

    @Override public void setActions() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });
    }
}
