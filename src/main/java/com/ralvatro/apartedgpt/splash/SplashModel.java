/*
 * Runs the startup sequence on a new thread. It installs binaries from assets, checks and chooses
 * each binary, verifies root, and then scans the disks into Config.diskGptVO. Each step reports to
 * the Handler with an install_process code and an optional new_message text. The thread always
 * ends by sending HANDLE_FINALIZED, whether it succeeded, found no root, or hit an exception,
 * since even an interrupted sleep lands in the catch.
 */
package com.ralvatro.apartedgpt.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.business.DiskUtils;

class SplashModel {
    //Variables
    Handler mHandler;
    private InstallBin installBin;
    private CheckBinComp checkBinaryCompatibilty;

    SplashModel(Handler mHandler){
        this.mHandler = mHandler;
    }

    /**
     * Returns as soon as the thread starts, so the caller learns of completion only through
     * HANDLE_FINALIZED.
     */
    void installAndCheck(){
        Thread t = new Thread(){
            public void run(){

                try{
                    installBin = new InstallBin(mHandler);
                    // Installing runs before the compatibility checks because those checks
                    // checksum and execute the copied files.
                    checkBinaryCompatibilty = new CheckBinComp(mHandler);

                    //-->Installing the Binaries from assets
                    installBin.installAllBinaries(Config.ctx.getAssets());
                    //-->Checking compatibility
                    checkBinaryCompatibilty.checkAllBinariesCompatibility();
                    //-->Checking for root

                    sendMessageInt(Constants.HANDLE_SET_MESSAGE, Config.resources.getString(R.string.checking_su));
                    // Without root, code HANDLE_SU_ERROR is shown for 3 seconds and then HANDLE_FINALIZED ends the splash
                    // without scanning disks.
                    if(!Config.checkRoot(55)){
                        sendMessageInt(Constants.HANDLE_SU_ERROR, null);
                        sleep(3000);
                        sendMessageInt(Constants.HANDLE_FINALIZED, null);//DIDN'T FINISH
                        return;
                    }
                    //-->Getting all disks and partitions device info
                    getDiskInfo();
                    sleep(1000);
                }catch (Exception e){
                    // Any exception shows a generic message for 3 seconds, and the thread still
                    // sends HANDLE_FINALIZED afterwards.
                    sendMessageInt(Constants.HANDLE_SET_MESSAGE, "Unexpected error!!");
                    try {
                        sleep(3000);
                    } catch (InterruptedException e1) {
                    }
                }
                sendMessageInt(Constants.HANDLE_FINALIZED, null);//FINISHING
            }//---------------------
        };
        t.start();
    }


    private void getDiskInfo(){
        DiskUtils diskUtils= new DiskUtils();
        sendMessageInt(Constants.HANDLE_SCANNING_DEVICE, null);
        // The scan result goes into shared Config, where Unmount reads it to refuse eMMC disks.
        com.ralvatro.apartedgpt.Common.Config.diskGptVO = diskUtils.getDataDisk(mHandler);
    }

    /**
     * text may be null, as it is for the su error, scanning and finalized codes. A failed send is
     * silently dropped.
     */
    private void sendMessageInt(int progress, String text) {
        try {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("install_process", progress);
            bundle.putString("new_message", text);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

}//END CLASS
