package com.ralvatro.apartedgpt.business;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.MainUI.MainActivity;

import nop.nop.antipatchlib.Validate;

/**
 * Checks that this build is unpatched. A failed check turns root off for good: checkRoot refuses
 * while suExec is "sc_kiddie".
 */
public class ThreadValidate extends Thread {

    private MainActivity mainActivity;

    public ThreadValidate(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // A passing check leaves suExec as it was, so it never undoes an earlier failure.
        Config.validate = new Validate(mainActivity);
        if (!Config.validate.isValid()) {
            Config.suExec = "sc_kiddie";
        }
    }
}
