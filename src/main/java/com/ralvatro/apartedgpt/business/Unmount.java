/*
 * Unmounts every mounted partition of the configured sdcard device, and refuses outright when the
 * disk is marked as eMMC. umountSdcard guards the call and hands off to umountByProc. That method
 * lists the device's partition nodes, reads each node's major and minor numbers, and scans
 * /proc/mounts for lines whose source field matches those numbers or contains the device path.
 * Each matching mount point goes to umountAllPoints, which confirms it as an exact token in
 * busybox mount output, posts progress to the Handler and calls unmountPoint. Each stage returns 0
 * or an error code, and a later line's or partition's code replaces an earlier one.
 */
package com.ralvatro.apartedgpt.business;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.ShellTools.ShellOld;
import com.ralvatro.apartedgpt.VO.ExecVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

class Unmount {

    /**
     * Busybox entry taken from the shared executable list when the object is built. Its path
     * starts every command here, so Constants.execVoList must already be filled before an Unmount
     * is created.
     */
    private ExecVo execBusybox;

    Unmount(){
        execBusybox = Constants.execVoList.get(Constants.BUSYBOX_IDX);
    }

    /**
     * Returns 0 when nothing fails, and also when Config.DEVICE equals Config.EMMC_DEVICE, because
     * no unmount is tried then. Otherwise it returns umountByProc's result, and any exception
     * becomes ERROR_UNMOUNTING. Config.diskGptVO must already be set, since it is read before any
     * shell command runs.
     */
    int umountSdcard(Handler mHandler) throws EmmcException{
        int response = 0;

        if(Config.diskGptVO.isEmmc()){
            String message = Config.resources.getString(R.string.warning_emmc_operation);
            throw new EmmcException(message);
        }

        try {
            if (!Config.DEVICE.equals(Config.EMMC_DEVICE)) {
                response = umountByProc(mHandler);
            }
        } catch (Exception e) {
            response = Constants.ERROR_UNMOUNTING;
        }

        return response;
    }

    private int umountByProc(Handler mHandler){
        int response = 0;
        Scanner scanner = null;
        StringTokenizer st = null;
        String mountPoint = null, output = null;
        // /proc/mounts is read again for every partition, so mounts already removed while handling
        // an earlier partition are no longer seen.
        String cmd = execBusybox.getPath() + " cat /proc/mounts";
        String[] majorMinorPartition = new String[2];
        for (String partition : getPartitionsSdcard()) {
            try {
                // If the ls lookup fails both entries stay null, and Pattern.quote(null) then
                // throws, which lands in the catch below for this partition.
                majorMinorPartition = getPartitionMajorMinor(partition);
                output = ShellOld.sudo(cmd);
                scanner = new Scanner(output);
                while (scanner.hasNextLine()) {
                    output = scanner.nextLine();
                /* Reading mount points by major minor numbers, as vold names its devices: 179:1 or public:179,1 */
                    if (output.split(" ")[0].matches(".*\\D" + Pattern.quote(majorMinorPartition[0]) + "[:,]" + Pattern.quote(majorMinorPartition[1]))
                            || output.contains(Config.DEVICE)) {
                        // Example: for partition numbers 179 and 1, a source field ending in 179:1
                        // or public:179,1 matches. A field ending in 179:12 does not, because
                        // matches() needs the whole field to end at the minor number.
                        st = new StringTokenizer(output);
                        st.nextToken();//ignoring partition name
                        mountPoint = st.nextToken();
                        if(mountPoint != null &&!mountPoint.equals("")){
                            response = umountAllPoints(mountPoint, mHandler);
                        }
                    }
                }
                scanner.close();
            } catch (Exception e) {
                // A failure sets the error code only for this partition, and the loop goes on to
                // the next one, whose result may replace this code.
                response = 666666;
                if (scanner != null) {
                    scanner.close();
                }
            }
        }
        return response;
    }//END UNMOUNT BY PROC

    /**
     * Unmounts point only from lines of busybox mount where it appears as a whole
     * whitespace-separated token. A substring hit, such as /mnt/a inside /mnt/ab, is skipped. The
     * break leaves only the token loop, so a later line with the same point sends another message
     * and makes another unmount attempt.
     */
    private int umountAllPoints(String point, Handler mHandler){
        String mountInfo = null;
        int response = 0;
        try{
            mountInfo = ShellOld.exec(execBusybox.getPath()+" mount");
            Scanner scanner = new Scanner(mountInfo);
            while (scanner.hasNextLine()) {
                mountInfo = scanner.nextLine();
                if(mountInfo.contains(point)){
                    StringTokenizer st = new StringTokenizer(mountInfo);
                    while (st.hasMoreTokens()){
                        String dir = st.nextToken();
                        if(dir.equals(point)){
                            sendMessageIntString(mHandler, "Unmount:"+point);
                            response = unmountPoint(point);
                            break;
                        }
                    }
                }
            }
            scanner.close();
        }catch (Exception e){
            response = 666666;
        }
        return response;
    }

    /**
     * Returns 0 or ERROR_UNMOUNTING_SUDO. Below API 17 the command's output is not inspected, so
     * there the result is 0 unless an exception is thrown.
     */
    private int unmountPoint(String point){
        int response = 0;
        try{
            ExecVo umount = Constants.execVoList.get(Constants.BUSYBOX_IDX);
            String cmd = umount.getPath()+" umount "+point;
            String output = null;
            // From API 17 on, su is first run with --mount-master so the unmount reaches the
            // global mount namespace; non-empty error output triggers a retry with plain su, and
            // error output from that retry too returns -4.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                // The shell choice is shared ShellOld state, which is why both the normal path and
                // the exception path finish by setting plain su again.
                ShellOld.setShell("su --mount-master");
                output = Utils.execScriptSudoError(cmd, Config.APP_DIR+"script_umount.sh", umount.isRequireLibs());
                if(!output.equals("")){
                    ShellOld.setShell("su");
                    output = Utils.execScriptSudoError(cmd, Config.APP_DIR+"script_umount.sh", umount.isRequireLibs());
                    if(output!=null){
                        System.out.println(output);
                    }
                    if(!output.equals("")) response = Constants.ERROR_UNMOUNTING_SUDO;

                }
            }else{
                output = Utils.execScriptSudo(cmd, Config.APP_DIR+"script_umount.sh", umount.isRequireLibs());
            }
        }catch (Exception e){
            //Make the plain su shell default again
            ShellOld.setShell("su");
            Log.d("APartedGpt", "Exception unmounting mountpoint:"+point+" ->"+e.getMessage());
            response = Constants.ERROR_UNMOUNTING_SUDO;
        }
        //Make the plain su shell default again
        ShellOld.setShell("su");
        return response;
    }
    private List<String> getPartitionsSdcard(){
        String cmd = null;
        List<String> partitions = new ArrayList<>();
        Scanner scanner = null;
        try{
            cmd = execBusybox.getPath()+" ls -1a "+Config.DEVICE+"*";
            // Because the glob is passed to ls -1a, every line is a full node path. For DEVICE
            // /dev/block/mmcblk1 the list would hold /dev/block/mmcblk1p1, /dev/block/mmcblk1p2
            // and so on, with the whole-disk node left out.
            String output = Utils.execScriptSudo(cmd, Config.APP_DIR+"script_partitions.sh", false);
            if(output !=null && !output.equals("")){
                scanner = new Scanner(output);
                while (scanner.hasNextLine()) {
                    output = scanner.nextLine();
                    if(!output.equals(Config.DEVICE)) partitions.add(output);
                }
                scanner.close();
            }
        }catch(Exception e){
            if(scanner!= null){
                scanner.close();
            }
        }
        // The list is empty when the command prints nothing or throws; umountByProc then unmounts
        // nothing and returns 0.
        return partitions;
    }
//=================================================
    private String[] getPartitionMajorMinor(String partition){
        String cmd = null, output = null;
        String[] majorMinor = new String[2];
        StringTokenizer st = null;
        try{
            cmd = execBusybox.getPath()+" ls -la "+partition;
            output = Utils.execScriptSudo(cmd, Config.APP_DIR+"script_partitions.sh", false);
            if(output !=null && !output.equals("")){
                st = new StringTokenizer(output);
                st.nextToken();st.nextToken();st.nextToken();st.nextToken(); //Skipping the columns before the major and minor numbers
                // In ls -la output for a block device the fifth and sixth columns are the major
                // and minor numbers. Example: a line "brw------- 1 root root 179, 1 ..." gives
                // {"179", "1"} once the comma is removed.
                majorMinor[0] = st.nextToken().replace(",","").trim();
                majorMinor[1] =  st.nextToken().replace(",","").trim();
            }
        }catch(Exception e){
        }
        return majorMinor;
    }

    /**
     * The text argument is not put in the bundle; the handler always receives "Unmounting..." with
     * progress code HANDLE_SET_MESSAGE.
     */
    private static void sendMessageIntString(Handler mHandler, String text) {
        try {
            // Any exception, such as a null handler failing in obtainMessage, is swallowed, so a
            // failed progress message does not stop the unmount.
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("custom_progress", Constants.HANDLE_SET_MESSAGE);
            bundle.putString("new_message", "Unmounting...");
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
        }
    }
}
