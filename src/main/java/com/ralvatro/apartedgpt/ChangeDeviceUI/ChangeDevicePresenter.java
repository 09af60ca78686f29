/*
 * Lets the user switch the disk being shown. showDialog wires three device buttons and a cancel
 * button. A device tap dismisses the dialog and calls changeDevice, which stores the device,
 * updates the menu icon and shows a progress bar. It then starts a worker thread that scans the
 * disk through mainModel.getDiskInfo, passing in handlerChangeDevice. The handler runs on the main
 * looper, so the worker never touches views. Scan messages update the progress text, and the final
 * message closes the bar and redraws the main view. The progressBarCustom field is the state
 * shared between the worker's messages and the handler.
 */
package com.ralvatro.apartedgpt.ChangeDeviceUI;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.MainUI.MainPresenter;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Views.ProgressBarCustom;

/**
 * Offers the SD card, eMMC and USB devices of Config; the chosen one becomes Config.DEVICE, is
 * scanned on a worker thread and then drawn on the main screen.
 */
public class ChangeDevicePresenter {

    /**
     * The toolbar menu, set by MainActivity; item 0's icon shows the chosen kind of device.
     */
    public static Menu menu;
    /**
     * Supplies the activity for the progress bar, the model that scans the disk and showMainView,
     * which runs once the scan ends.
     */
    private MainPresenter mainPresenter;
    /**
     * Set in changeDevice before the worker starts, so any handler message finds it already
     * created; a later device change replaces it.
     */
    private ProgressBarCustom progressBarCustom;

    public ChangeDevicePresenter(MainPresenter mainPresenter) {
        this.mainPresenter = mainPresenter;
    }

    /**
     * requestWindowFeature has to come before setContentView, since Android refuses window
     * features once content is added. The buttons are looked up only after the layout is set,
     * because findViewById needs that layout.
     */
    public void showDialog(final Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_device);
        setDeviceButton(dialog, R.id.buttonSdDevice, Config.SD_DEVICE, R.drawable.sd_new);
        setDeviceButton(dialog, R.id.buttonEmmcDevice, Config.EMMC_DEVICE, R.drawable.emmc);
        setDeviceButton(dialog, R.id.buttonUsbDevice, Config.USB_DEVICE, R.drawable.usb);
        View buttonCancel = dialog.findViewById(R.id.buttonCancelChangeDevice);
        AnimateWindows.setAnimationButton(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each device button dismisses the dialog first and then switches to its own device path and
     * icon, so the dialog is gone before the progress bar appears.
     */
    private void setDeviceButton(final Dialog dialog, int id, final String device, final int icon) {
        View button = dialog.findViewById(id);
        AnimateWindows.setAnimationButton(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                changeDevice(device, icon);
            }
        });
    }

    /**
     * The device is saved with the other settings, since MainActivity reloads them on resume.
     */
    void changeDevice(String device, int icon) {
        Config.setDEVICE(device);
        Config.saveSettingsPrefs();
        // The menu stays null until MainActivity sets it; until then the icon update is skipped
        // and the switch still goes ahead.
        if (menu != null)
            menu.getItem(0).setIcon(Config.resources.getDrawable(icon));
        // Created and shown on the calling thread before the worker starts, so the bar is visible
        // for the whole scan.
        progressBarCustom = new ProgressBarCustom(mainPresenter.mainActivity, Config.resources.getString(R.string.scanning_disk), true, Constants.ACTION_CHANGE_DEVICE);
        progressBarCustom.createAndShow();
        // getDiskInfo blocks this worker and may post progress messages through the handler. The
        // finalize message is sent only after it returns. Both go through the same queue, so it
        // arrives after every message the scan posted.
        new Thread() {
            public void run() {
                mainPresenter.mainModel.getDiskInfo(handlerChangeDevice);
                Message msg = handlerChangeDevice.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.HANDLE_CHANGE_DEVICE, Constants.HANDLE_FINALIZED);
                msg.setData(bundle);
                handlerChangeDevice.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Bound to the main looper, so both cases touch views on the UI thread whichever thread sent
     * the message; codes it does not match are ignored.
     */
    final Handler handlerChangeDevice = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt(Constants.HANDLE_CHANGE_DEVICE)) {
                case Constants.HANDLE_SET_MESSAGE:
                    progressBarCustom.setMessage(msg.getData().getString(Constants.HANDLE_MESSAGE_STRING));
                    break;
                case Constants.HANDLE_FINALIZED:
                    progressBarCustom.cancel();
                    mainPresenter.showMainView();
                    break;
            }
        }
    };
}
