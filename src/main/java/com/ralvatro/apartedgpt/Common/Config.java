/*
 * Holds the app's global settings in static fields. A static initializer seeds them, they are
 * loaded from and saved to the default SharedPreferences, and any code can read or change them
 * through the class name. Constructing a Config with an Activity stores the context, resources and
 * preference store, so it must happen before any static load or save. buildConfig then points
 * APP_DIR at the app's files directory, applies saved settings, registers the bundled command-line
 * tools and fills the partition type-code table. checkRoot starts a background probe that runs an
 * id command, then polls the shared volatile SU_ENABLED flag until the probe reports root or the
 * wait ends.
 */
package com.ralvatro.apartedgpt.Common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.ShellTools.ShellOld;
import com.ralvatro.apartedgpt.VO.DiskGptVO;
import com.ralvatro.apartedgpt.VO.ExecVo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nop.nop.antipatchlib.Validate;

public class Config {

    public static Boolean READ_ONLY_MEM;
    public static Boolean SWAP_ENABLED;
    public static Boolean HIDE_SMALL_PARTITIONS;
    /**
     * Threshold paired with HIDE_SMALL_PARTITIONS; it is persisted as a long under
     * SIZE_HIDE_SMALL_PREF.
     */
    public static long SIZE_HIDE_SMALL;
    /**
     * Volatile because the probe thread in setRootConfig writes it while checkRoot reads it on the
     * calling thread; without it the polling loop is not guaranteed to see the probe's write.
     */
    public static volatile boolean SU_ENABLED;
    public static boolean ALIGNMENT_OPTIMIZATION;
    public static String EMMC_DEVICE;
    public static String SD_DEVICE;
    public static String USB_DEVICE;
    public static String APP_DIR;
    public static String DEVICE;
    public static Resources resources;
    public static Activity ctx;
    /**
     * Null until the constructor runs, so saveSettingsPrefs and loadSettingsPrefs throw
     * NullPointerException if called before any Config has been created.
     */
    private static SharedPreferences mPrefs;
    public static Validate validate;
    public static DiskGptVO diskGptVO;
    /**
     * Preference keys; the static initializer gives each one the same text as the name of the
     * field it stores.
     */
    private static String APP_DIR_PREF;
    private static String DEVICE_PREF;
    private static String EMMC_DEVICE_PREF;
    private static String USB_DEVICE_PREF;
    private static String READ_ONLY_MEM_PREF;
    private static String HIDE_SMALL_PARTITIONS_PREF;
    private static String SIZE_HIDE_SMALL_PREF;
    private static String ALIGNMENT_OPTIMIZATION_PREF;
    /**
     * Absolute files-directory path with a trailing slash, so appending a tool name such as
     * "parted" yields a file path inside that directory.
     */
    String appPath;
    /**
     * setRootConfig compares this value with a fixed string before it sets SU_ENABLED to true.
     */
    public static String suExec;

    static {
        // These defaults stay in effect until loadSettingsPrefs replaces them. DEVICE starts
        // empty, but loading falls back to SD_DEVICE rather than to this value. SD_DEVICE and
        // SWAP_ENABLED are never saved or loaded, so they always keep these values unless code
        // changes them at run time.
        DEVICE="";
        EMMC_DEVICE ="/dev/block/mmcblk0";
        SD_DEVICE ="/dev/block/mmcblk1";
        USB_DEVICE ="/dev/block/sda";
        READ_ONLY_MEM = true;
        SWAP_ENABLED = false;
        HIDE_SMALL_PARTITIONS=true;
        SIZE_HIDE_SMALL=1148576L;
        SU_ENABLED=false;
        ALIGNMENT_OPTIMIZATION=true;

        APP_DIR_PREF= "APP_DIR";
        DEVICE_PREF= "DEVICE";
        EMMC_DEVICE_PREF= "EMMC_DEVICE";
        USB_DEVICE_PREF= "USB_DEVICE";
        READ_ONLY_MEM_PREF= "READ_ONLY_MEM";
        HIDE_SMALL_PARTITIONS_PREF= "HIDE_SMALL_PARTITIONS";
        SIZE_HIDE_SMALL_PREF= "SIZE_HIDE_SMALL";
        ALIGNMENT_OPTIMIZATION_PREF= "ALIGNMENT_OPTIMIZATION";

        suExec= "su";
    }

    /**
     * Overwrites the static ctx, resources and mPrefs on each construction, so the most recently
     * constructed instance's Activity is the one the static methods use.
     */
    public Config(Activity activity) {
        ctx = activity;
        resources = activity.getResources();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.appPath = activity.getApplicationContext().getFilesDir() + "/";
    }



    /**
     * Each setting gets its own editor and apply call, so every write is committed asynchronously
     * and independently. The Boolean fields are unboxed for putBoolean, which throws
     * NullPointerException if any of them has been set to null.
     */
    public static void saveSettingsPrefs() {
        mPrefs.edit().putString(APP_DIR_PREF, APP_DIR).apply();
        mPrefs.edit().putString(DEVICE_PREF, DEVICE).apply();
        mPrefs.edit().putString(EMMC_DEVICE_PREF, EMMC_DEVICE).apply();
        mPrefs.edit().putString(USB_DEVICE_PREF, USB_DEVICE).apply();
        mPrefs.edit().putBoolean(READ_ONLY_MEM_PREF, READ_ONLY_MEM).apply();
        mPrefs.edit().putBoolean(HIDE_SMALL_PARTITIONS_PREF, HIDE_SMALL_PARTITIONS).apply();
        mPrefs.edit().putLong(SIZE_HIDE_SMALL_PREF, SIZE_HIDE_SMALL).apply();
        mPrefs.edit().putBoolean(ALIGNMENT_OPTIMIZATION_PREF, ALIGNMENT_OPTIMIZATION).apply();
    }

    /**
     * Every read falls back to the field's current value when the key is absent, so on a fresh
     * install the static defaults, or the APP_DIR set by buildConfig, are kept. The one exception
     * is DEVICE, which falls back to SD_DEVICE; on first run it becomes "/dev/block/mmcblk1".
     */
    public static void loadSettingsPrefs() {
        APP_DIR = mPrefs.getString(APP_DIR_PREF, APP_DIR);
        DEVICE = mPrefs.getString(DEVICE_PREF, SD_DEVICE);
        EMMC_DEVICE = mPrefs.getString(EMMC_DEVICE_PREF, EMMC_DEVICE);
        USB_DEVICE = mPrefs.getString(USB_DEVICE_PREF, USB_DEVICE);
        READ_ONLY_MEM = mPrefs.getBoolean(READ_ONLY_MEM_PREF, READ_ONLY_MEM);
        HIDE_SMALL_PARTITIONS = mPrefs.getBoolean(HIDE_SMALL_PARTITIONS_PREF, HIDE_SMALL_PARTITIONS);
        SIZE_HIDE_SMALL = mPrefs.getLong(SIZE_HIDE_SMALL_PREF, SIZE_HIDE_SMALL);
        ALIGNMENT_OPTIMIZATION = mPrefs.getBoolean(ALIGNMENT_OPTIMIZATION_PREF, ALIGNMENT_OPTIMIZATION);
    }

    /**
     * APP_DIR is set before loading so that a missing APP_DIR preference falls back to the files
     * directory. Loading must also come before any root check, because setRootConfig builds its
     * script path from APP_DIR.
     */
    public void buildConfig() {
        APP_DIR = appPath;
        loadSettingsPrefs();
        buildExecVOList(appPath);
        this.makeHashMapCodesPartitions();
    }

    /**
     * Registers one ExecVo per bundled tool with its name, its path under appPath, a key string, a
     * fixed hex string and a flag. The flag is read from preferences under the tool's own name and
     * is false when that key has never been stored. Each entry is added with add, so calling this
     * again adds the same tools again.
     */
    private void buildExecVOList(String appPath) {
        Constants.execVoList.add(new ExecVo("parted", appPath + "parted", "PARTED_PATH", "0c542e6a342ac7cf94a4d6bb59b7d0ec", mPrefs.getBoolean("parted", false)));
        Constants.execVoList.add(new ExecVo("resize2fs", appPath + "resize2fs", "RESIZEFS2_PATH", "febb86d0e702149a75cec4e70bbacfc4", mPrefs.getBoolean("resize2fs", false)));
        Constants.execVoList.add(new ExecVo("busybox", appPath + "busybox", "BUSYBOX_PATH", "bc6c1234f315b50a7883cbc9f8041a22", mPrefs.getBoolean("busybox", false)));
        Constants.execVoList.add(new ExecVo("gdisk", appPath + "gdisk", "GDISK_PATH", "d3f9693da3dda4ba96bf6d5517797d28", mPrefs.getBoolean("gdisk", false)));
        Constants.execVoList.add(new ExecVo("mkfs.f2fs", appPath + "mkfs.f2fs", "MKFS2F_PATH", "3146a72f9c3c12f1f9ba5c8742ebcff9", mPrefs.getBoolean("mkfs.f2fs", false)));
        Constants.execVoList.add(new ExecVo("fsck.f2fs", appPath + "fsck.f2fs", "FSCKF2FS_PATH", "8056bdd2868dd3a5549b5da339bc7014", mPrefs.getBoolean("fsck.f2fs", false)));
        Constants.execVoList.add(new ExecVo("newfs_hfs", appPath + "newfs_hfs", "NEWFS_HFS_PATH", "a032e39450aff67674187fc1f9c2a451", mPrefs.getBoolean("newfs_hfs", false)));
        Constants.execVoList.add(new ExecVo("fsck_hfs", appPath + "fsck_hfs", "FSCK_HFS_PATH", "4e1ab0d25cc27e29597774c11beb3fa4", mPrefs.getBoolean("fsck_hfs", false)));
        Constants.execVoList.add(new ExecVo("sfdisk", appPath + "sfdisk", "SFDISK_PATH", "8e78bedfb53ee0e75394169e3f1949f1", mPrefs.getBoolean("sfdisk", false)));
        Constants.execVoList.add(new ExecVo("mke2fs", appPath + "mke2fs", "MKE2FS_PATH", "d27956c7c71842bf659e44cdcb0f5a6c", mPrefs.getBoolean("mke2fs", false)));
        Constants.execVoList.add(new ExecVo("fsck_msdos", appPath + "fsck_msdos", "FSCKMSDOS_PATH", "01bce695ace030cab958f6e36726df8c", mPrefs.getBoolean("fsck_msdos", false)));
        Constants.execVoList.add(new ExecVo("e2fsck", appPath + "e2fsck", "E2FSCK_PATH", "ad406169560555a2916c25a288951186", mPrefs.getBoolean("e2fsck", false)));
        Constants.execVoList.add(new ExecVo("tune2fs", appPath + "tune2fs", "TUNE2FS_PATH", "cacc9347a318879ca28e413eb2d0a748", mPrefs.getBoolean("tune2fs", false)));
        Constants.execVoList.add(new ExecVo("mkfs_exfat", appPath + "mkfs_exfat", "MKEXFAT_PATH", "683118d9e8f10f04f66afeb3607a0bfc", mPrefs.getBoolean("mkfs_exfat", false)));
        Constants.execVoList.add(new ExecVo("fsck_exfat", appPath + "fsck_exfat", "FSCK_EXFAT_PATH", "c3c511fc9ea06e54131a41320bc6bd79", mPrefs.getBoolean("fsck_exfat", false)));
        Constants.execVoList.add(new ExecVo("mkntfs", appPath + "mkntfs", "MKNTFS_PATH", "44a6fa96ea4c5b4b0bf21c1dbbe23cee", mPrefs.getBoolean("mkntfs", false)));
        Constants.execVoList.add(new ExecVo("ntfsfix", appPath + "ntfsfix", "NTFSFIX_PATH", "83953fa1a8aa1f885b062688511ea222", mPrefs.getBoolean("ntfsfix", false)));
        Constants.execVoList.add(new ExecVo("ntfsresize", appPath + "ntfsresize", "NTFSRESIZE_PATH", "32770678fcf4b6fece3dae71eca324a5", mPrefs.getBoolean("ntfsresize", false)));
        Constants.execVoList.add(new ExecVo("parted_old", appPath + "parted_old", "PARTED_OLD_PATH", "7755afef1c88cf006dc274e125c6bbf7", mPrefs.getBoolean("parted_old", false)));

    }

    /**
     * Replaces Constants.hmapGdiskCodes with a new HashMap on each call, so repeated calls rebuild
     * the table instead of merging into the old one.
     */
    private void makeHashMapCodesPartitions() {
        Constants.hmapGdiskCodes = new HashMap<>();
        // Keys are the four-digit hex codes parsed as base-16 ints, so lookups must use the parsed
        // number, not the text. For example, "0700" becomes 1792, "ef00" becomes 61184 and "fd00"
        // becomes 64768. Labels are stored exactly as written, including any trailing spaces.
        Constants.hmapGdiskCodes.put(Integer.valueOf("0700", 16), "MS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("3000", 16), "ONIE boot");
        Constants.hmapGdiskCodes.put(Integer.valueOf("4200", 16), "Windows LDM data");
        Constants.hmapGdiskCodes.put(Integer.valueOf("7f00", 16), "ChromeOS kernel");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8200", 16), "swap");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8302", 16), "Linux /home");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8305", 16), "Linux ARM64 root (/)");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8e00", 16), "Linux LVM");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a502", 16), "FreeBSD swap");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a505", 16), "FreeBSD Vinum/RAID");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a582", 16), "Midnight BSD swap");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a585", 16), "Midnight BSD Vinum");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a902", 16), "NetBSD FFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a905", 16), "NetBSD encrypted");
        Constants.hmapGdiskCodes.put(Integer.valueOf("af00", 16), "Apple HFS/HFS+");
        Constants.hmapGdiskCodes.put(Integer.valueOf("af03", 16), "Apple label");
        Constants.hmapGdiskCodes.put(Integer.valueOf("be00", 16), "Solaris boot");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf02", 16), "Solaris swap");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf05", 16), "Solaris /home");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf08", 16), "Solaris  2");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf0b", 16), "Solaris  5");
        Constants.hmapGdiskCodes.put(Integer.valueOf("ea00", 16), "Freedesktop $BOOT");
        Constants.hmapGdiskCodes.put(Integer.valueOf("ed01", 16), "Lenovo system");

        Constants.hmapGdiskCodes.put(Integer.valueOf("ef02", 16), "BIOS boot");
        Constants.hmapGdiskCodes.put(Integer.valueOf("f802", 16), "Ceph journal");
        Constants.hmapGdiskCodes.put(Integer.valueOf("f805", 16), "Ceph dm-crypt disk i");
        Constants.hmapGdiskCodes.put(Integer.valueOf("fc00", 16), "VMWare kcore crash p");
        Constants.hmapGdiskCodes.put(Integer.valueOf("0c01", 16), "Microsoft");
        Constants.hmapGdiskCodes.put(Integer.valueOf("3001", 16), "ONIE config");
        Constants.hmapGdiskCodes.put(Integer.valueOf("4201", 16), "Windows LDM met");
        Constants.hmapGdiskCodes.put(Integer.valueOf("7f01", 16), "ChromeOS root");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8300", 16), "Linux");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8303", 16), "Linux x86 root (/)");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8306", 16), "Linux /srv");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a500", 16), "FreeBSD disklabel");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a503", 16), "FreeBSD UFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a580", 16), "Midnight BSD data");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a583", 16), "Midnight BSD UFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a800", 16), "Apple UFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a903", 16), "NetBSD LFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a906", 16), "NetBSD RAID");
        Constants.hmapGdiskCodes.put(Integer.valueOf("af01", 16), "Apple RAID");
        Constants.hmapGdiskCodes.put(Integer.valueOf("af04", 16), "AppleTV recovery");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf00", 16), "Solaris root");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf03", 16), "Solaris backup");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf06", 16), "Solaris  se");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf09", 16), "Solaris  3");
        Constants.hmapGdiskCodes.put(Integer.valueOf("c001", 16), "HP-UX data");
        Constants.hmapGdiskCodes.put(Integer.valueOf("eb00", 16), "Haiku BFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("ef00", 16), "EFI System");
        Constants.hmapGdiskCodes.put(Integer.valueOf("f800", 16), "Ceph OSD");
        Constants.hmapGdiskCodes.put(Integer.valueOf("f803", 16), "Ceph dm-crypt j");
        Constants.hmapGdiskCodes.put(Integer.valueOf("fb00", 16), "VMWare VMFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("fd00", 16), "Linux RAID");
        Constants.hmapGdiskCodes.put(Integer.valueOf("2700", 16), "Windows RE");
        Constants.hmapGdiskCodes.put(Integer.valueOf("4100", 16), "PowerPC PReP boot");
        Constants.hmapGdiskCodes.put(Integer.valueOf("7501", 16), "IBM GPFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("7f02", 16), "ChromeOS reserved");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8301", 16), "Linux reserved");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8304", 16), "Linux x86-64 ");
        Constants.hmapGdiskCodes.put(Integer.valueOf("8400", 16), "Intel Rapid Start");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a501", 16), "FreeBSD boot");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a504", 16), "FreeBSD ZFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a581", 16), "Midnight BSD boot");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a584", 16), "Midnight BSD ZFS");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a901", 16), "NetBSD swap");
        Constants.hmapGdiskCodes.put(Integer.valueOf("a904", 16), "NetBSD ");
        Constants.hmapGdiskCodes.put(Integer.valueOf("ab00", 16), "Apple boot");
        Constants.hmapGdiskCodes.put(Integer.valueOf("af02", 16), "Apple RAID offline");
        Constants.hmapGdiskCodes.put(Integer.valueOf("af05", 16), "Apple Core Storage");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf01", 16), "Solaris /usr & Mac Z");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf04", 16), "Solaris /var");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf07", 16), "Solaris  1");
        Constants.hmapGdiskCodes.put(Integer.valueOf("bf0a", 16), "Solaris  4");
        Constants.hmapGdiskCodes.put(Integer.valueOf("c002", 16), "HP-UX service");
        Constants.hmapGdiskCodes.put(Integer.valueOf("ed00", 16), "Sony system ");
        Constants.hmapGdiskCodes.put(Integer.valueOf("ef01", 16), "MBR partition ");
        Constants.hmapGdiskCodes.put(Integer.valueOf("f801", 16), "Ceph dm-crypt OSD");
        Constants.hmapGdiskCodes.put(Integer.valueOf("f804", 16), "Ceph disk in creatio");
        Constants.hmapGdiskCodes.put(Integer.valueOf("fb01", 16), "VMWare reserved");
    }

    /**
     * Blocks the caller for up to 25 one-second sleeps while the probe thread runs. It returns as
     * soon as a poll sees SU_ENABLED set to true. If the probe ends with the flag still false, the
     * full wait still elapses before false is returned.
     */
    public static Boolean checkRoot(int timeout) throws ShellOld.ShellException {
        // Cleared first so that a true left over from an earlier check cannot end the loop before
        // the new probe has answered.
        SU_ENABLED = false;
        try {
            setRootConfig();
            for (int time = 0; time < 25; time++) {
                Thread.sleep(1000);
                if (SU_ENABLED) {
                    break;
                }
            }
        } catch (Exception e) {
            // Both an interruption during the sleep and a ShellException from starting the probe
            // are rethrown with an empty message, so the original cause is not carried through.
            throw new ShellOld.ShellException("");
        }
        return SU_ENABLED;
    }

    /**
     * Starts the probe and returns at once; the outcome is reported only through SU_ENABLED. The
     * catch here covers only failures to create or start the thread, because exceptions inside run
     * are handled within the thread itself.
     */
    private static void setRootConfig() throws ShellOld.ShellException {

        try {
            new Thread() {
                public void run() {
                    try {
                        Log.d("APartedGpt","checking root");
                        SU_ENABLED = false;
                        if (!isUidRoot(Utils.execScriptSudo("id", APP_DIR + "script_su.sh", false)) &&
                                !isUidRoot(Utils.execScriptSudo("/system/bin/id", APP_DIR + "script_su.sh", false)) &&
                                !isUidRoot(Utils.execScriptSudo("/system/xbin/id", APP_DIR + "script_su.sh", false))) {
                            return;
                        }
                        else{
                            Log.d("APartedGpt","checking root->OK");
                            // Even when uid 0 is seen, the flag is set only if suExec differs from
                            // this string; otherwise SU_ENABLED stays false and checkRoot waits
                            // out its full loop.
                            if (!suExec.equals("sc_kiddie"))
                                SU_ENABLED = true;
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception from running a script or parsing its output counts as no
                        // root rather than propagating out of the thread.
                        SU_ENABLED = false;

                        Log.d("APartedGpt","checking root->Error");
                    }
                }
            }.start();
        } catch (Exception e2) {
            throw new ShellOld.ShellException(resources.getString(R.string.sudo_error) + ":" + e2.getMessage());
        }
    }

    /**
     * For example, "uid=0(root) gid=0(root)" captures "0" and returns true, while
     * "uid=10123(u0_a123) gid=10123" captures "10123" and returns false. Output that does not
     * begin with "uid=" followed by digits returns false.
     */
    private static boolean isUidRoot(String uid) {
        Pattern p = Pattern.compile("^uid=(\\d+).*?"); //RegEx Pattern
        Matcher m = p.matcher(uid); //Match the uid field value with Pattern
        if( m.matches() ){         //Root only when the captured uid is 0
            return "0".equals(m.group(1));
        }
        return false;
    }

    /**
     * This setter and the ones below change only the in-memory value; saveSettingsPrefs must be
     * called for the change to survive a restart.
     */
    public static void setAppDir(String appDir) {
        APP_DIR=appDir;
    }

    public static void setDEVICE(String device) {
        DEVICE =device;
    }

    public static void setEmmcDevice(String device) {
        EMMC_DEVICE =device;
    }

    public static void setUsbDevice(String device) {
        USB_DEVICE =device;
    }

    /**
     * A null argument is stored as it is, but a later saveSettingsPrefs then throws
     * NullPointerException when unboxing it for putBoolean.
     */
    public static void setReadOnlyMem(Boolean b) {
        READ_ONLY_MEM =b;
    }


}
