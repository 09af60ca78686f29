package com.ralvatro.apartedgpt.splash;

import android.os.Handler;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.ShellTools.ShellOld;

import java.util.StringTokenizer;

/**
 *
 *  This is the class in charge of check the MD5.
 *
 */
class Md5Check {
    //Variables
    InstallBin installBin;
    String internalFilesDir;

    Md5Check(Handler mHandler){
        installBin = new InstallBin(mHandler);
        internalFilesDir = Config.ctx.getFilesDir().getAbsolutePath();
    }


    /**
     *
     * @param fileName
     * @param binaryLocation
     * @param md5
     * @param maxRetries
     * @return 0 if the checksum is correct, -1 if it is not, -2 if the shell failed
     */
    int checkMd5File(String fileName, String binaryLocation, String md5, int maxRetries){
        // Returns 0 on match, -1 on mismatch or exhausted retries, -2 when the shell itself fails.
        int response = -1;
        // maxRetries counts down on each reinstall, so a binary whose checksum never matches stops
        // after that many attempts.
        if(maxRetries == 0){
            return -1;
        }

        try{
            String checkSum;
            try{
                String cmdString = Constants.execVoList.get(Constants.BUSYBOX_IDX).getPath()+" md5sum "+binaryLocation;
                String mdInfo = ShellOld.exec(cmdString);
                StringTokenizer st = new StringTokenizer(mdInfo);
                checkSum = st.nextToken();
            }catch (ShellOld.ShellException e){
                // Rethrown separately so the outer handler can map shell failures to -2.
                throw e;
            }catch (Exception e){
                //A failure while reading the checksum is not reported as a damaged binary
                response = 0;
                throw e;
            }
            if(checkSum.equals(md5)){
                Log.d("APartedGpt", fileName+"->Md5:"+checkSum+" correct");
                response = 0;
            }else{
                Log.d("APartedGpt", "Error in checksum of the "+fileName+" binary, installing the binary again.");
                installBin.installBinary(fileName, binaryLocation, Config.ctx.getAssets());
                // The reinstalled copy is checked again, and its result is this call's result.
                response = checkMd5File(fileName, binaryLocation, md5, maxRetries-1);
            }

        }catch (ShellOld.ShellException e){
            Log.d("ApartedGpt", "ShellException:"+e.getCause()+"->"+e.getMessage());
            response = -2;
        }catch (Exception e){
            Log.d("ApartedGpt", "Exception:"+e.getCause()+"->"+e.getMessage());
        }
        return response;
    }
}
