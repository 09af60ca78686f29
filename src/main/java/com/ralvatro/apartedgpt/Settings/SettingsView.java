/*
 * A dialog that shows the current Config settings for editing and hands Save, policy and tutorial
 * clicks to its SettingsPresenter. show inflates the layout, then runs the MView steps in a fixed
 * order. Widgets are looked up first, because filling values, attaching listeners and animating
 * all use those references, and the window is shown last. Save calls the presenter before
 * dismissing, so the presenter reads the edited values. Cancel dismisses without writing anything
 * back to Config.
 */
package com.ralvatro.apartedgpt.Settings;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Views.MView;

public class SettingsView extends Dialog implements MView {

    /**
     * Set once in the constructor; receives the Save, policy and tutorial clicks.
     */
    SettingsPresenter settingsPresenter;


    //region objPantalla
    EditText editTextDeviceSd;
    /**
     * The input widgets are package-private because SettingsPresenter.saveSettings reads them
     * directly after the user presses Save.
     */
    EditText editTextInternalMemoryDevice;
    EditText editTextUsbDevice;
    CheckBox checkBoxMemoryProtect;
    CheckBox checkBoxHideSmallPart;
    EditText editTexSizeSmallPart;
    private Button buttonCancel, buttonSave, buttonPolicy, buttonShowTutorial;
    CheckBox checkBoxAlignmentOptimization;

    //endregion

    public SettingsView(SettingsPresenter settingsPresenter) {
        // The dialog is created on Config.ctx, so that context must already be set when a
        // SettingsView is constructed.
        super(Config.ctx, R.style.CustomDialogAnimateSliceFromRight);
        this.settingsPresenter = settingsPresenter;
    }

    @Override
    public void show() {
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);

        // Any exception from these steps is swallowed and super.show is skipped, so the dialog
        // simply does not appear.
        try{
            setObjectsUI();
            setValues();
            setActions();
            setStyles();
            setAnimations();

            super.show();
        } catch (Exception e){}

    }

    @Override
    public void setObjectsUI() {
            editTextDeviceSd = findViewById(R.id.editTextDeviceSd);
            editTextInternalMemoryDevice = findViewById(R.id.editTextInternalMemoryDevice);
            editTextUsbDevice = findViewById(R.id.editTextUsbDevice);
            checkBoxMemoryProtect = findViewById(R.id.checkBoxMemoryProtect);
            buttonCancel = findViewById(R.id.buttonCancelSettings);
            buttonSave = findViewById(R.id.buttonSaveSettings);
            checkBoxHideSmallPart = findViewById(R.id.checkBoxHideSmallPart);
            editTexSizeSmallPart = findViewById(R.id.editTextSizeHidePart);
            checkBoxAlignmentOptimization = findViewById(R.id.checkBoxAlignmentOptimization);
            buttonPolicy = findViewById(R.id.buttonPrivacyPolicy);
            buttonShowTutorial = findViewById(R.id.buttonShowTutorial);
    }

    @Override
    public void setActions() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving; Config keeps its earlier values.
                dismiss();
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before dismiss so the widgets are read while the dialog is still open.
                // saveSettings catches its own errors, so the dialog closes even when saving
                // fails.
                settingsPresenter.saveSettings();
                dismiss();
            }
        });
        buttonPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsPresenter.showPolicy();
            }
        });
        buttonShowTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsPresenter.showTutorial();
            }
        });
    }

    @Override
    public void setStyles() {
        // Clears the default dialog window background so only what the layout draws is visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void setValues() {
        editTextDeviceSd.setText(Config.DEVICE);
        editTextInternalMemoryDevice.setText(Config.EMMC_DEVICE);
        editTextUsbDevice.setText(Config.USB_DEVICE);
        checkBoxMemoryProtect.setChecked(Config.READ_ONLY_MEM);
        checkBoxHideSmallPart.setChecked(Config.HIDE_SMALL_PARTITIONS);
        // The size is shown in the GB format using the current disk's sector size. saveSettings
        // uses the same sector size to turn the text back into a size.
        editTexSizeSmallPart.setText(FormatData.formatData(Config.SIZE_HIDE_SMALL, Config.diskGptVO.getSectorSize(), Constants.FORMAT_GB));
        checkBoxAlignmentOptimization.setChecked(Config.ALIGNMENT_OPTIMIZATION);
    }

    @Override
    public void setAnimations() {
            // Only the Cancel button gets the button animation.
            AnimateWindows.setAnimationButton(buttonCancel);
    }
}
