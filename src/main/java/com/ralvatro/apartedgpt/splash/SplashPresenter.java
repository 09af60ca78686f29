/*
 * Drives the splash screen. The model is built with handlerSplash, so it reports its install,
 * check, root and scan steps as messages on the main looper. installAndCheck asks for storage
 * permission on Android M and later, shows dialog 0 and starts the model. The handler maps each
 * step code to text on the progress dialog. The finalize code dismisses that dialog, opens
 * MainActivity and finishes the splash.
 */
package com.ralvatro.apartedgpt.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;

/**
 * Runs the install, check, root test and disk scan of SplashModel and shows each step in the
 * splash's progress dialog; code 4 opens the main screen.
 */
class SplashPresenter {

    private SplashActivity splashActivity;
    private SplashModel splashModel;

    SplashPresenter(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
        // Instance field initializers run before the constructor body, so handlerSplash is already
        // built when it is passed to the model.
        this.splashModel = new SplashModel(handlerSplash);
    }

    void installAndCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission request is asynchronous; the install starts at once without waiting
            // for the user's answer.
            splashActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_WRITE_STORAGE);
        }
        splashActivity.showDialog(0);
        splashModel.installAndCheck();
    }

    private final Handler handlerSplash = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Each case reads the message text from its own bundle key; codes with no case are
            // ignored.
            switch (data.getInt("install_process")) {
                case Constants.HANDLE_INSTALLING_BINARY:
                    setMessage(data.getString("binary_install"));
                    break;
                case Constants.HANDLE_CHECKING_BINARY:
                    setMessage(data.getString("binary_check"));
                    break;
                case Constants.HANDLE_SET_MESSAGE:
                    setMessage(data.getString("new_message"));
                    break;
                case Constants.HANDLE_SU_ERROR:
                    setMessage(Config.resources.getString(R.string.su_error));
                    break;
                case Constants.HANDLE_SCANNING_DEVICE:
                    setMessage(Config.resources.getString(R.string.scanning_disk));
                    break;
                case Constants.HANDLE_FINALIZED:
                    if (splashActivity.progDialog != null)
                        splashActivity.progDialog.dismiss();
                    splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
                    // Finishing the splash removes it from the back stack, so Back on the main
                    // screen does not return to it.
                    splashActivity.finish();
                    break;
            }
        }
    };

    private void setMessage(String message) {
        // Messages that are null, or that arrive while progDialog is not set, are dropped instead
        // of failing.
        if (message != null && splashActivity.progDialog != null)
            splashActivity.progDialog.setMessage(message);
    }
}
