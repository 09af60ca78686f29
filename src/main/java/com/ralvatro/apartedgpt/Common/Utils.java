/*
 * Static helpers that copy bundled assets to disk, write shell scripts and run them as root
 * through ShellOld, plus small string and screen-size utilities. Both script runners take the same
 * path: stop running su processes with busybox, optionally prepend an LD_LIBRARY_PATH export
 * pointing at Config.APP_DIR, add a shebang, write the text as an executable file, and run it with
 * ShellOld.sudo. The output stream set on ShellOld just before each run decides whether standard
 * output or standard error comes back. The file helpers report failure as -1 instead of throwing.
 */
package com.ralvatro.apartedgpt.Common;

import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.ShellTools.ShellOld;
import com.ralvatro.apartedgpt.VO.ExecVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Returns 0 when the target already exists or the copy finishes, and -1 on any exception. An
     * existing target is never overwritten, so an old file stays until it is deleted.
     */
    public static int copyAsset(AssetManager assetManager, String source, String target) {
        File targetFile = new File(target);

        try {
            if (!(targetFile.exists())) {
                InputStream inputStream = assetManager.open(source);
                OutputStream targetOutputStream = new FileOutputStream(target);

                int data;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, so each pass writes only the bytes actually
                // read into the 1024-byte buffer.
                while ((data = inputStream.read(buffer)) > 0) {
                    targetOutputStream.write(buffer, 0, data);
                }

                targetOutputStream.flush();
                targetOutputStream.close();

                inputStream.close();
            }

            // Runs on both paths, so a target that already existed is also marked executable.
            targetFile.setExecutable(true);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String buildShellScript(String script) {
        // The shebang must be the first line, so callers add extra lines to the body before
        // wrapping it, not after.
        return "#!/system/bin/sh\n" + script + "\n";
    }

    /**
     * createNewFile does nothing if the file already exists, and the FileWriter then replaces any
     * old content. Returns 0 on success and -1 on any exception.
     */
    public static int createFile(String script, String file, Boolean executable) {
        try {
            File fileCreated = new File(file);
            fileCreated.createNewFile();
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(script);
            fileWriter.close();
            fileCreated.setExecutable(executable);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Copies seven ext2 libraries. The copyAsset results are ignored, so one failed copy does not
     * stop the rest. The prefix is joined to each name with no separator added.
     */
    public static void copyExt2Libs(AssetManager assetManager, String libsAssetsPreffix) {
        Utils.copyAsset(
                assetManager,
                Constants.ASSET_LIBEXT2_BLKID_ARMV7,
                libsAssetsPreffix + Constants.LIBEXT2_BLKID);
        Utils.copyAsset(
                assetManager,
                Constants.ASSET_LIBEXT2_COM_ERR_ARMV7,
                libsAssetsPreffix + Constants.LIBEXT2_COM_ERR);
        Utils.copyAsset(
                assetManager,
                Constants.ASSET_LIBEXT2_E2P_ARMV7,
                libsAssetsPreffix + Constants.LIBEXT2_E2P);
        Utils.copyAsset(
                assetManager,
                Constants.ASSET_LIBEXT2_PROFILE_ARMV7,
                libsAssetsPreffix + Constants.LIBEXT2_PROFILE);
        Utils.copyAsset(
                assetManager,
                Constants.ASSET_LIBEXT2_UUID_ARMV7,
                libsAssetsPreffix + Constants.LIBEXT2_UUID);
        Utils.copyAsset(
                assetManager,
                Constants.ASSET_LIBEXT2FS_ARMV7,
                libsAssetsPreffix + Constants.LIBEXT2FS);
        Utils.copyAsset(
                assetManager,
                Constants.ASSET_LIBEXT_QUOTA_ARMV7,
                libsAssetsPreffix + Constants.LIBEXT2_QUOTA);
    }

    /**
     * Example: "partition" with maxLength 6 is too long, so it becomes "part" plus "..", six
     * characters in all. maxLength must be at least 2, or substring gets a negative end.
     */
    public static String abbreviateString(String str, int maxLength) {
        String result = str;
        if (str.length() > maxLength) {
            result = str.substring(0, maxLength-2) + "..";
        }
        return result;
    }

    /**
     * Returns the script's standard output. A script-creation failure throws a plain Exception,
     * which the ShellException handler below does not catch. The script file is deleted only when
     * sudo returns normally.
     */
    public static String execScriptSudo(String script, String scriptPath, Boolean exportLibs)
            throws Exception {
        String output;
        try {
            killSuInstances();

            // Export shell libs (if needed)
            if (exportLibs) {
                // The export is added before the shebang, so it becomes the script's first
                // command.
                script = "export LD_LIBRARY_PATH=" + Config.APP_DIR + ":$LD_LIBRARY_PATH\n" + script;
            }

            // Script file creation
            if (Utils.createFile(Utils.buildShellScript(script), scriptPath, true) == -1) {
                Log.d("APartedGpt", "!!! Error creating script file: !!!" + scriptPath);
                throw new Exception("Error creating script:" + scriptPath);
            }

            // Execution Script as SUDO
            ShellOld.setOutputStream(ShellOld.OUTPUT.STDOUT);
            // The stream was set to STDOUT just before, so sudo returns what the script prints
            // there.
            output = ShellOld.sudo(scriptPath);

            // Removed script
            File scriptFile = new File(scriptPath);
            if (scriptFile.exists()) {
                scriptFile.delete();
            }
        } catch (ShellOld.ShellException e) {
            Log.d("APartedGpt", "!Fatal execScriptSudo:" + e.getCause() + " "
                    + e.getMessage());
            throw new ShellOld.ShellException("Error executing script:" + script + "\n" + e.getCause());
        }

        return output;
    }

    /**
     * Uses the busybox entry of Constants.execVoList. Any failure, for example when no su process
     * is running, is swallowed.
     */
    private static void killSuInstances() {
        ExecVo execVo = Constants.execVoList.get(Constants.BUSYBOX_IDX);

        try {
            ShellOld.exec(execVo.getPath() + " killall su");
        } catch (Exception e) {
            // ignored error
        }
    }

    /**
     * Same steps as execScriptSudo, but it returns error-stream output and carries on when the
     * script file cannot be written. It leaves the script file in place and wraps any exception in
     * a ShellException that holds the script text.
     */
    public static String execScriptSudoError(String script, String scriptPath, Boolean exportLibs)
            throws Exception {
        String output;
        try {
            killSuInstances();

            // Export shell libs (if needed)
            if (exportLibs) {
                script = "export LD_LIBRARY_PATH=" + Config.APP_DIR + ":$LD_LIBRARY_PATH\n" + script;
            }

            // Script file creation
            if (Utils.createFile(Utils.buildShellScript(script), scriptPath, true) == -1) {
                Log.d("APartedGpt", "!!! Error creating script file: !!!" + scriptPath);
            }

            // Execution Script as SUDO using error output
            ShellOld.setOutputStream(ShellOld.OUTPUT.STDERR);
            output = ShellOld.sudo(scriptPath);
            ShellOld.setOutputStream(ShellOld.OUTPUT.STDERR);
        } catch (Exception e) {
            Log.d("APartedGpt", "!Fatal execScriptSudo:" + e.getCause() + " " + e.getMessage());
            throw new ShellOld.ShellException("Error executing script:" + script + "\n" + e.getCause());
        }

        return output;
    }

    // Devuelve 1 solo valor con resolucion RATIO y configura variablres de pantalla
    public static int getWidhtResolution(MainActivity mainActivity) {
        //Get size screen in PIXELS px
        int width = mainActivity.getWindowManager().getDefaultDisplay().getWidth();
        //Change Pixels px to values by screen density
        DisplayMetrics metrics = new DisplayMetrics();
        // The density, and the width times the density, are stored in Constants. Example: a width
        // of 1080 px at density 3.0 stores 3240 and returns 1080 minus 75, which is 1005.
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Constants.density = metrics.density;
        Constants.widhtDensity = Constants.density * width;
        //Width minus the scaled menu size
        return (width - (int) (Constants.density * 25.0F));
    }

    /**
     * Returns 0 whenever no exception is thrown. The mkdir error output is only logged. The
     * busybox entry's isRequireLibs decides whether the library path is exported.
     */
    public static int createPartedSdcardFolder() throws Exception {
        // Create script file
        ExecVo execVo = Constants.execVoList.get(Constants.BUSYBOX_IDX);
        String script = "mkdir /sdcard/AParted";
        String scriptPath = Config.APP_DIR + "script.sh";
        Log.d("APartedGpt", "Creating AParted folder out:"
                + Utils.execScriptSudoError(
                script,
                scriptPath,
                execVo.isRequireLibs()));
        return 0;
    }
}
