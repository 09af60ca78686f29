/*
 * Applies the settings dialog's inputs to the shared Config fields and then refreshes the main
 * screen. showDialog builds a SettingsView bound to this presenter and shows it, and the view's
 * buttons call back into saveSettings, showPolicy and showTutorial. saveSettings reads the view's
 * widgets directly, so showDialog must have set settingsView first. It persists through
 * Config.saveSettingsPrefs, then cancels any open edit, create or resize flow before showing the
 * main view again.
 */
package com.ralvatro.apartedgpt.Settings;

import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.Tutorial.TutorialPresenter;

public class SettingsPresenter {

    /**
     * Set only by showDialog; a saveSettings call before that fails on null and ends in the logged
     * catch.
     */
    private SettingsView settingsView;

    public void showDialog() {
        try {
            settingsView = new SettingsView(this);
            settingsView.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the error is only logged and no dialog
            // appears.
            Log.d("APartedGpt", "Exception unexpected SettingsPresenter.showDialog:" + e.getMessage());
        }
    }

    void saveSettings() {
        try {
            Config.DEVICE = settingsView.editTextDeviceSd.getText().toString();
            Config.EMMC_DEVICE = settingsView.editTextInternalMemoryDevice.getText().toString();
            Config.USB_DEVICE = settingsView.editTextUsbDevice.getText().toString();
            Config.READ_ONLY_MEM = settingsView.checkBoxMemoryProtect.isChecked();
            Config.HIDE_SMALL_PARTITIONS = settingsView.checkBoxHideSmallPart.isChecked();
            // The text is turned back into a size using the current disk's sector size. If parsing
            // throws, the save and the UI refresh are skipped, but the Config fields assigned
            // above keep their new values.
            Config.SIZE_HIDE_SMALL = FormatData.getBytesFromSize("" + settingsView.editTexSizeSmallPart.getText(), Config.diskGptVO.getSectorSize());

            Config.ALIGNMENT_OPTIMIZATION = settingsView.checkBoxAlignmentOptimization.isChecked();

            Config.saveSettingsPrefs();
            updateUi();
        } catch (Exception e) {
            Log.d("APartedGpt", "Exception unexpected SettingsPresenter.saveSettings:" + e.getMessage());
        }
    }

    /**
     * Each open flow is closed by clicking its own Cancel button, so that flow's cancel handling
     * runs; errors there are ignored and the main view is shown anyway.
     */
    private void updateUi() {
        try {
            if (((MainActivity) Config.ctx).editingPartition) {
                ((MainActivity) Config.ctx).mainPresenter.editPresenter.buttonCancel.performClick();
            }
            if (((MainActivity) Config.ctx).creatingPartition) {
                ((MainActivity) Config.ctx).mainPresenter.createPresenter.createView.buttonCancel.performClick();
            }
            if (((MainActivity) Config.ctx).resizingPartition) {
                ((MainActivity) Config.ctx).mainPresenter.editPresenter.resizePresenter.createView.buttonCancel.performClick();
            }
        } catch (Exception e) {
        }
        ((MainActivity) Config.ctx).mainPresenter.showMainView();
    }

    //region Policy
    void showPolicy() {
        new WebViewPolicy(Config.ctx).openPolicyHtml();
    }
    //endregion

    //region Tutorial
    void showTutorial(){
        new TutorialPresenter().showTutorial();
    }
    //endregion
}
