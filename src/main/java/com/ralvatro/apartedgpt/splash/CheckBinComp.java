/*
 * Chooses, for each entry of Constants.execVoList, the executable path the app will use, and
 * records that choice in default shared preferences so later starts skip the work. checkBinary
 * returns early when a path is already saved. Otherwise it verifies the installed copy's md5
 * through Md5Check, which may reinstall the file, and then calls checkBinaryCompatibility. That
 * method runs the binary through a generated script and falls back to a file of the same name in
 * /system/bin. Depending on the outcome, the path is kept, replaced by the bare asset name, routed
 * through busybox for mke2fs, or retried after copying helper libraries for tune2fs and
 * mkfs_exfat.
 */
package com.ralvatro.apartedgpt.splash;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.ExecVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *  This class is the one in charge of check the binaries and copy the additional libraries
 *
 * It checks md5sum compatibility done by checkMd5File(), compatibiity it checks the checkBinaryCompatibility
 * and select the appropriated binary
 *
 */
class CheckBinComp {
    //Variables
    private Handler mHandler;
    private SharedPreferences.Editor editor;
    /**
     * Preferences map each entry's prefName to its chosen path. For a binary that needs extra
     * libraries, they also map its assetName to true.
     */
    private SharedPreferences mPrefs;
    private Md5Check md5Check;

    CheckBinComp(Handler mHandler){
        this.mHandler = mHandler;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(Config.ctx);
        editor = mPrefs.edit();
        md5Check = new Md5Check(mHandler);
    }

    /**
     * An exception from one binary is printed and does not stop the checks of the others. Md5Check
     * runs md5sum through whatever path the busybox entry holds at the moment each binary is
     * checked.
     */
    void checkAllBinariesCompatibility(){

        for (ExecVo execVo : Constants.execVoList) {
            try{
                checkBinary(execVo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list when the binary is accepted and its path saved, or a list of error
     * lines otherwise. checkAllBinariesCompatibility ignores this return value.
     */
    private List checkBinary(ExecVo execVo){
        List<String> status = new ArrayList<String>();
        //Checking if the name binary is in the preferences
        String savedPath = mPrefs.getString(execVo.getPrefName(), "");
        // A saved path skips every check, so a binary that passed once is not checksummed or
        // executed again here.
        if(!savedPath.equals("")){
            execVo.setPath(savedPath);
            return status;
        }

        //Checking the md5Check of the original path or from internal files
        int response = md5Check.checkMd5File(execVo.getAssetName(), execVo.getPath(), execVo.getMd5(), 3);
        switch (response){
            case 0:
                break;
            case -1:
                status.add("Error checking md5:"+execVo.getAssetName());
                break;
            case -2:
                status.add("Error executing busybox md5:"+execVo.getAssetName());
                break;
            default:
                break;
        }

        sendMessageInt("Checking:"+execVo.getAssetName());
        //Checking binary compatibility
        //It will return 0 if ours works, 1 if it is in system and -1 if neither
        int responseBin=0;
        responseBin = checkBinaryCompatibility(execVo.getPath(), execVo.getAssetName());
        switch (responseBin){
            case 0:
                break;
            case -1:{
                // mke2fs falls back to busybox's applet, so the path becomes the busybox path
                // followed by " mke2fs". It is accepted without a new test, and because break
                // leaves only the switch, the path is saved below.
                if(execVo.getAssetName().equals("mke2fs")){
                    execVo.setPath(Constants.execVoList.get(Constants.BUSYBOX_IDX).getPath()+" mke2fs");
                    status.clear();
                    break;
                }
                // tune2fs and mkfs_exfat get one retry after their libraries are copied into the
                // files dir, which checkOurBinaryComp puts on LD_LIBRARY_PATH. Only a retry result
                // of 0 is accepted; a result of 1 falls through to the error line.
                if(execVo.getAssetName().equals("tune2fs")){
                    Log.d("ApartedGpt", "checkBinaryCompatibility: copying libext2 libraries and checking again.");
                    Utils.copyExt2Libs(Config.ctx.getAssets(), Config.ctx.getApplicationContext().getFilesDir()+"/");
                    if(checkBinaryCompatibility(execVo.getPath(), "tune2fs")==0){
                        execVo.setRequireLibs(true);
                        editor.putBoolean(execVo.getAssetName(), true);
                        editor.commit();
                        Log.d("ApartedGpt", "tune2fs check passed, now is compatible.");
                        status.clear();
                        editor.putString(execVo.getPrefName(), execVo.getPath());
                        editor.commit();
                        return status;
                    }
                }else if(execVo.getAssetName().equals("mkfs_exfat")){
                    Log.d("ApartedBinary", "checkBinaryCompatibility copying libexfat and checking again:");
                    Utils.copyAsset(Config.ctx.getAssets(), Constants.ASSET_LIBEXFAT, Config.ctx.getFilesDir()+"/"+Constants.LIBEXFAT);
                    if(checkBinaryCompatibility(execVo.getPath(), "mkfs_exfat")==0){
                        execVo.setRequireLibs(true);
                        editor.putBoolean(execVo.getAssetName(), true);
                        editor.commit();
                        Log.d("ApartedGpt", "checkBinaryCompatibility check passed, now is compatible.");
                        status.clear();
                        editor.putString(execVo.getPrefName(), execVo.getPath());
                        editor.commit();
                        return status;
                    }
                }
                //Incompatible binaries are not saved in the preferences
                status.add("Error checking compatibility:"+execVo.getAssetName());
                return status;
            }
            // Our copy failed but /system/bin has one, so the path becomes the bare asset name,
            // for example tune2fs. Clearing the status lets this path be saved even after an md5
            // error.
            case 1:
                status.clear();
                execVo.setPath(execVo.getAssetName());
                break;
            default:
                break;
        }
        // A binary whose md5 check failed is not saved either, so it is checked again on the next
        // start.
        if(status.isEmpty()) {
            editor.putString(execVo.getPrefName(), execVo.getPath());
            editor.commit();
        }

        return status;
    }


    /**
     * Returns 0 when our binary runs, 1 when it does not but /system/bin/<fileName> exists, and -1
     * when neither holds. An exception while checking leaves 0.
     */
    private int checkBinaryCompatibility(String internalPath, String fileName){
        int compatible = 0;

        try{
            //If the original binary is not compatible we will check if this system has a binary
            if(checkOurBinaryComp(internalPath)==-1){
                File f = new File("/system/bin/"+fileName);
                if(f.exists()){
                    Log.d("ApartedBinary", "checkBinaryCompatibility:"+fileName+" found in system.");
                    compatible = 1;
                }else{
                    Log.d("ApartedBinary", "checkBinaryCompatibility:"+fileName+" not found in system->");
                    compatible = -1;
                }
            }

        }catch (Exception e){
            Log.d("ApartedBinary", "Exception in checkBinaryCompatibility:"+e.getMessage());
        }
        return compatible;

    }

    /**
     * Writes the invocation into checkBinary.sh in the files dir, with that dir prepended to
     * LD_LIBRARY_PATH, then executes it and judges the result from its output. It returns -1 when
     * there is neither a stderr line nor a stdout line, on a CANNOT LINK EXECUTABLE or
     * Segmentation fault message, or on any exception, and 0 otherwise.
     */
    private int checkOurBinaryComp(String assetExecFile){
        String path;
        int response = 0;

        try {
            String cmd;
            String export = "export LD_LIBRARY_PATH="+Config.ctx.getFilesDir()+":$LD_LIBRARY_PATH\n";
            cmd=export+assetExecFile;

            // For gdisk an extra argument is appended and its stderr is redirected to binout.txt.
            // Its result therefore rests mainly on stdout.
            if(assetExecFile.contains("gdisk")) cmd= cmd+" 1234567890fuck_HANG_IO 2> binout.txt";
            cmd= Utils.buildShellScript(cmd);

            path = Config.ctx.getFilesDir()+"/checkBinary.sh";
            Utils.createFile(cmd, path, true);

            Process proc = Runtime.getRuntime().exec(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            BufferedReader reader2 = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // All of stderr is read before stdout, and only the first stdout line is read.
            String mLine = reader.readLine();
            String output = null;
            while (mLine != null) {
                output = output+mLine;
                mLine = reader.readLine();
            }


            String out2 = reader2.readLine();
            // Ends the check's process and closes its pipes.
            proc.destroy();
            if(output == null && out2 == null){
                response = -1;
                Log.d("ApartedGpt", "NOT compatible:"+assetExecFile+" output is null");
            }else if(output!=null && output.contains("CANNOT LINK EXECUTABLE")){
                response = -1;
                Log.d("ApartedGpt", "NOT compatible:"+assetExecFile+":"+output);
            }else if(output!=null && output.contains("Segmentation fault")){
                response = -1;
            }

        } catch (Exception e) {
            Log.d("ApartedGpt", "Not compatible:"+assetExecFile+" exception->"+e.getMessage());
            response = -1;
        }

        return response;
    }

    /**
     * Posts HANDLE_CHECKING_BINARY under install_process with the text under binary_check. A
     * failure is only logged.
     */
    private void sendMessageInt(String text) {
        try {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("install_process", Constants.HANDLE_CHECKING_BINARY);
            bundle.putString("binary_check", text);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            Log.d("ApartedGpt", "sendMessageInt.");
        }
    }
}//end CheckBinComp Class
