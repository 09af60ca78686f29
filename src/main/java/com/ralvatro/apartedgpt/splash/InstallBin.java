/*
 * Copies each executable listed in Constants.execVoList from the app's assets to that entry's
 * path. It posts an Installing line before each copy and an error line when Utils.copyAsset
 * returns -1. Md5Check also calls installBinary directly to reinstall a binary whose checksum does
 * not match.
 */
package com.ralvatro.apartedgpt.splash;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.ExecVo;

/**
 *
 * This class is the one in charge of install the binaries from assets to phone
 *
 */
class InstallBin {
    //Variables
    private Handler mHandler;

    InstallBin(Handler mHandler){
        this.mHandler = mHandler;
    }

    /**
     * Each binary is copied regardless of earlier failures, and an exception is printed before the
     * loop continues. Return codes other than 0 and -1 produce no message.
     */
    void installAllBinaries(AssetManager assetManager){

        for (ExecVo execVo : Constants.execVoList) {
            try{
                int response = 0;
                response = installBinary(execVo.getAssetName(), execVo.getPath(), assetManager);
                switch (response){
                    case 0:
                        break;
                    case -1:
                        sendMessageInt("!Error installing:" + execVo.getAssetName());
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts progress first, then returns Utils.copyAsset's code, which installAllBinaries reads as
     * 0 for success and -1 for failure.
     */
    int installBinary(String fileName, String internalFilePath, AssetManager assetManager){
        sendMessageInt("Installing:"+fileName);
        return Utils.copyAsset(assetManager, fileName, internalFilePath);
    }

    private void sendMessageInt(String text) {
        try {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // Progress code HANDLE_INSTALLING_BINARY with key binary_install tells the handler this is an install
            // status line.
            bundle.putInt("install_process", Constants.HANDLE_INSTALLING_BINARY);
            bundle.putString("binary_install", text);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {

        }
    }
}//end InstallBin Class
