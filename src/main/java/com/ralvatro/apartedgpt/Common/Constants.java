/*
 * Holds the values shared across the app: integer codes for actions, handler messages and result
 * states, text labels and message fragments tied to partition-tool output, script and bundled
 * binary file names with MD5 strings, library paths, filesystem names and chart colours. Most
 * members are compile-time constants. Several are plain static fields, such as the density values,
 * GPT and MBR, the library names and hmapGdiskCodes, and execVoList is a shared mutable list, so a
 * write to any of them is seen process-wide. FormatData reads FORMAT_BYTES, FORMAT_SECTORS and
 * FORMAT_GB to pick its output unit.
 */
package com.ralvatro.apartedgpt.Common;

import android.graphics.Color;

import com.ralvatro.apartedgpt.VO.ExecVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Constants {
    public static final boolean ROOT_MOUNT_MASTER = true;
    /**
     * Action codes run from 0 to 13 with no gaps, one per operation, so a new action should take
     * the next free integer to avoid colliding with an existing one.
     */
    public static final int ACTION_FIX_SDCARD = 0;
    public static final int ACTION_UNMOUNT = 1;
    public static final int ACTION_SU_ERROR = 2;
    public static final int ACTION_SWAP = 3;
    public static final int ACTION_CHANGE_DEVICE = 4;
    public static final int ACTION_DELETE_PARTITION = 5;
    public static final int ACTION_REPAIR_PARTITION = 6;
    public static final int ACTION_FORMAT_PARTITION = 7;
    public static final int ACTION_WIPE_PARTITION = 8;
    public static final int ACTION_UPGRADE_PARTITION = 9;
    public static final int ACTION_CREATE_PARTITION = 10;
    public static final int ACTION_RESIZE_PARTITION = 11;
    public static final int ACTION_BACKUP_PARTITION = 12;
    public static final int ACTION_FLASH_PARTITION = 13;

    /**
     * Field labels for disk and partition attributes; FILE_SYSTEM holds a space inside its value,
     * unlike the others.
     */
    public static final String MODEL = "Model";
    public static final String DISK = "Disk";
    public static final String SIZE = "Size";
    public static final String START = "Start";
    public static final String END = "End";
    public static final String NAME = "Name";
    public static final String SECTOR = "Sector";
    public static final String FILE_SYSTEM = "File system";
    public static final String CODE = "Code";
    public static final String TYPE = "Type";

    public static final String EXTENDED = "extended";
    public static final String LOGICAL = "logical";
    /**
     * Header lines of a partition listing, one for GPT (with a Name column) and one for MBR (with
     * a Type column); the runs of spaces are part of each value, so editing the spacing changes
     * the string itself.
     */
    public static final String HEADER_PARTITIONS_GPT = "Number  Start        End           Size          File system  Name        Flags";
    public static final String HEADER_PARTITIONS_MBR = "Number  Start         End           Size          Type     File system  Flags";

    /**
     * Filesystem names, all lower case; hfs+ keeps its plus sign as part of the name.
     */
    public static final String FS_FORMAT_NTFS = "ntfs";
    public static final String FS_FORMAT_FAT32 = "fat32";
    public static final String FS_FORMAT_EXT3 = "ext3";
    public static final String FS_FORMAT_EXT4 = "ext4";
    public static final String FS_FORMAT_EXT2 = "ext2";
    public static final String FS_FORMAT_F2FS = "f2fs";
    public static final String FS_FORMAT_EXFAT = "exfat";
    public static final String FS_FORMAT_HFS = "hfs+";
    public static final String FS_FORMAT_SWAP = "swap";

    public static final int REQUEST_WRITE_STORAGE = 0;

    /**
     * One list for the whole process; final fixes only the reference, so any caller can add or
     * clear entries and every other reader sees the change.
     */
    public static final List<ExecVo> execVoList = new ArrayList<>();

    /**
     * Display modes read by FormatData: 0 prints raw bytes with a b suffix, 1 prints a sector
     * count with an s suffix, 2 prints a scaled decimal unit; any other value makes FormatData
     * return an empty string.
     */
    public static final int FORMAT_BYTES = 0;
    public static final int FORMAT_SECTORS = 1;
    public static final int FORMAT_GB = 2;

    public static final String TABLE = "Partition Table:";

    /**
     * Fragments of tool and error messages; RESIZE_OK has a space on each side, and those spaces
     * are part of the value.
     */
    public static final String RESIZE_NTFS_CHKDSK = "Run chkdsk /f and please try again";
    public static final String RESIZE_NTFS_OK = "Minsize (in MB):";
    public static final String RESIZENTFS_OK = "Successfully resized NTFS on device";
    public static final String NOT_STAT_DEVICE_STR = "Error: Could not stat device";
    public static final String ERROR_SUDO_STR = "Error fatal: su command error.";
    public static final String ERROR_UNMOUNTING_STR = "Error: Unmounting partitions";
    public static final String ERROR_CANT_FORMAT_MOUNTED = "can't format mounted filesystem";
    public static final String ERROR_UNEXPECTED_STR="Error fatal: unexpected";
    public static final String MBR_LOGIC_PARTITION_EXPECTED="invalid token: primary\nError: Expecting a partition type.";
    public static final String ERROR_PARTITION_VALUES="The closest location we can manage is";
    public static final String ERROR_FILESYSTEM_EXIST = "is apparently in use by the system";
    public static final String MBR_MAX_PARTITION_EXCEEDED = "Can't create any more partitions";
    public static final String UNRECOGNISED_DISK_STR = "unrecognised disk label";
    public static final String RESIZE_OK = " is now ";
    public static final String ERROR_NO_STAT_DEVICE = "Could not stat device";

    /**
     * Handler message identifiers; every int code in this block is distinct, while the String
     * members mixed in here are keys, not codes.
     */
    public static final int HANDLE_ABRE = 1;
    public static final int HANDLE_CIERRA = 2;
    public static final int HANDLE_FINALIZED = 4;
    public static final int HANDLE_REWARD_ACCEPTED = 22234423;
    public static final int HANDLE_REWARD_CANCELLED = 66634423;
    public static final int HANDLE_CHECKING_BINARY = 536785;
    public static final int HANDLE_SCANNING_DEVICE = 90864;
    public static final int HANDLE_INSTALLING_BINARY = 9084564;
    public static final int HANDLE_UPDATE_SWAP = 26364562;
    public static final int HANDLE_SET_PARTITION_INFO = 26063;
    public static final int HANDLE_UPDATE_MESSAGE = 24562;
    public static final int HANDLE_UPDATE_PROGRESS = 346347;
    public static final String HANDLE_MESSAGE_STRING = "new_message";
    public static final int HANDLE_SET_MESSAGE = 2345123;
    public static final int HANDLE_SU_ERROR = 2344443;
    public static final int HANDLE_CLOSE_REPAIR = 234425123;
    public static final int HANDLE_UNEXPECTED_ERROR = 666666;
    public static final int HANDLE_STOP_WIPE = 58169124;
    public static final String HANDLE_CUSTOM_NEW_PROGRESS = "new_progress";
    public static final String HANDLE_CUSTOM_PROGRESS = "custom_progress";
    public static final String HANDLE_SPLASH = "install_process";
    public static final String HANDLE_CHANGE_DEVICE = "progress_change_dev";
    public static final int HANDLE_ADBLOCK_DETECTED = 666;
    public static final int HANDLE_EMMC_DETECTED_ERROR = 9996666;

    /**
     * Negative result codes; some values are shared between names (-1 for UNRECOGNISED_DISK and
     * EMPTY_PARTITION_TABLE, -2 for NOT_STAT_DEVICE and CREATING, -3 for RESIZING and
     * ERROR_UNMOUNTING), so a bare value does not by itself tell which name produced it.
     */
    public static final int UNRECOGNISED_DISK = -1;
    public static final int NOT_STAT_DEVICE = -2;
    public static final int RESIZING = -3;
    public static final int ERROR_UNMOUNTING = -3;
    public static final int ERROR_UNMOUNTING_SUDO = -4;
    public static final int ERROR_UNEXPECTED = -5;
    public static final int ERROR_SUDO = -6;
    public static final int EMPTY_PARTITION_TABLE = -1;
    public static final int CREATING = -2;
    /**
     * Both start at 0F and stay there unless some code assigns them, so anything scaled by them
     * before that assignment comes out as zero.
     */
    public static float density = 0F;
    public static float widhtDensity = 0F;

    /**
     * Script file names, kept as bare names with no directory part.
     */
    public static final String script_check_root = "script_su.sh";
    public static final String script_partitions = "script_partitions.sh";
    public static final String script_mkpart = "script_mkpart.sh";
    public static final String script_resize = "script_resize.sh";
    public static final String script_resize_parted = "script_resize_parted.sh";
    public static final String script_headers = "script_headers.sh";
    public static final String script_umount = "script_umount.sh";
    public static final String script_mkfs = "script_mkfs.sh";
    public static final String script = "script.sh";

    /**
     * File names of bundled tool binaries; ASSET_PARTED_OLD names a second parted file next to
     * ASSET_PARTED.
     */
    public static final String ASSET_BUSYBOX = "busybox";
    public static final String ASSET_PARTED = "parted";
    public static final String ASSET_PARTED_OLD = "parted_old";
    public static final String ASSET_SFDISK = "sfdisk";
    public static final String ASSET_MKE2FS = "mke2fs";
    public static final String ASSET_TUNE2FS = "tune2fs";
    public static final String ASSET_RESIZE2FS = "resize2fs";
    public static final String ASSET_E2FSCK = "e2fsck";
    public static final String ASSET_FSCKMSDOS = "fsck_msdos";
    public static final String ASSET_MKEXFAT = "mkfs_exfat";
    public static final String ASSET_FSCK_EXFAT = "fsck_exfat";
    public static final String ASSET_MKFS2F = "mkfs.f2fs";
    public static final String ASSET_FSCKF2FS = "fsck.f2fs";
    public static final String ASSET_MKNTFS = "mkntfs";
    public static final String ASSET_NTFSFIX = "ntfsfix";
    public static final String ASSET_NTFSRESIZE = "ntfsresize";
    public static final String ASSET_FSCK_HFS = "fsck_hfs";
    public static final String ASSET_NEWFS_HFS = "newfs_hfs";
    public static final String ASSET_GDISK = "gdisk";

    /**
     * MD5 hex strings, each 32 hex characters, named after the tool binaries listed above.
     */
    public static final String md5E2fsck = "ad406169560555a2916c25a288951186";
    public static final String md5FsckMsdos = "01bce695ace030cab958f6e36726df8c";
    public static final String md5Mke2fs = "d27956c7c71842bf659e44cdcb0f5a6c";
    public static final String md5Parted = "7755afef1c88cf006dc274e125c6bbf7";
    public static final String md5Sfdisk = "8e78bedfb53ee0e75394169e3f1949f1";
    public static final String md5Tune2fs = "cacc9347a318879ca28e413eb2d0a748";
    public static final String md5Resize2fs = "febb86d0e702149a75cec4e70bbacfc4";
    public static final String md5Exfatck = "c3c511fc9ea06e54131a41320bc6bd79";
    public static final String md5Mkexfat = "683118d9e8f10f04f66afeb3607a0bfc";
    public static final String md5Mkfsf2fs = "3146a72f9c3c12f1f9ba5c8742ebcff9";
    public static final String md5fsckf2fs = "8056bdd2868dd3a5549b5da339bc7014";
    public static final String md5Mkntfs = "44a6fa96ea4c5b4b0bf21c1dbbe23cee";
    public static final String md5Ntfsfix = "83953fa1a8aa1f885b062688511ea222";
    public static final String md5fsck_hfs = "4e1ab0d25cc27e29597774c11beb3fa4";
    public static final String md5newfs_hfs = "a032e39450aff67674187fc1f9c2a451";

    public static final String SHOW_TUTORIAL = "SHOW_TUTORIAL";
    /**
     * GPT is 1 and MBR has no initializer, so it is 0, which keeps the two table kinds apart;
     * neither is final, so both can be reassigned.
     */
    public static int GPT = 1;
    public static int MBR;

    /**
     * Eleven partition names, stored in their exact mixed case.
     */
    public static final String[] PARTITION_NAMES_EMMC = {"modem","TA","boot","system","cache", "userdata", "FOTAKernel", "aboot", "sboot", "FOTA_SIG","RECOVERY"};
    /**
     * Library file names; each ASSET_*_ARMV7 path below is the matching name under armv7/, for
     * example armv7/libext2fs.so for LIBEXT2FS, and ASSET_LIBEXFAT follows the same pattern
     * without the suffix.
     */
    public static String LIBEXT2FS = "libext2fs.so";
    public static String LIBEXT2_COM_ERR = "libext2_com_err.so";
    public static String LIBEXT2_BLKID = "libext2_blkid.so";
    public static String LIBEXT2_UUID = "libext2_uuid.so";
    public static String LIBEXT2_E2P = "libext2_e2p.so";
    public static String LIBEXT2_PROFILE = "libext2_profile.so";
    public static String LIBEXFAT = "libexfat_utils.so";
    public static String LIBEXT2_QUOTA = "libext2_quota.so";
    public static String ASSET_LIBEXT2FS_ARMV7 = "armv7/libext2fs.so";
    public static String ASSET_LIBEXT2_COM_ERR_ARMV7 = "armv7/libext2_com_err.so";
    public static String ASSET_LIBEXT2_BLKID_ARMV7 = "armv7/libext2_blkid.so";
    public static String ASSET_LIBEXT2_UUID_ARMV7 = "armv7/libext2_uuid.so";
    public static String ASSET_LIBEXT2_E2P_ARMV7 = "armv7/libext2_e2p.so";
    public static String ASSET_LIBEXT2_PROFILE_ARMV7 = "armv7/libext2_profile.so";
    public static String ASSET_LIBEXFAT = "armv7/libexfat_utils.so";
    public static String ASSET_LIBEXT_QUOTA_ARMV7 = "armv7/libext2_quota.so";


    public static int BUSYBOX_IDX = 2;

    /**
     * Declared without an initializer, so it is null until some code assigns a map, and any access
     * before then throws NullPointerException.
     */
    public static HashMap<Integer, String> hmapGdiskCodes;

    /**
     * Each value is parsed as base-16 text: 8300 gives 33536, 0700 gives 1792 and 0C01 gives 3073.
     */
    public static int EXT_FS_HEX_CODE = Integer.valueOf("8300",16);
    public static int MICROSOFT_FS_HEX_CODE = Integer.valueOf("0700",16);
    public static int MICROSOFT_FS_HEX_CODE_2 = Integer.valueOf("0C01",16);

    /**
     * These repeat the FS_FORMAT_ values but are not final, so reassigning one leaves the matching
     * FS_FORMAT_ constant unchanged.
     */
    public static String F2FS = "f2fs";
    public static String EXFAT = "exfat";
    public static String SWAP = "swap";

    /**
     * Partition type words; EXTENDED_STR and LOGICAL_STR equal the final EXTENDED and LOGICAL
     * above but are separate, reassignable fields, and EMPTY marks no value with -1.
     */
    public static String PRIMARY_STR = "primary";
    public static String EXTENDED_STR = "extended";
    public static String LOGICAL_STR = "logical";
    public static int EMPTY = -1;

    /**
     * Two display modes, 0 for ASCCI and 1 for HEX.
     */
    public static int ASCCI = 0;
    public static int HEX = 1;

    //CHART COLORS
    public static int[] CHART_COLORS = {
            Color.rgb(46, 204, 113),
            Color.rgb(241, 196, 15),
            Color.rgb(255, 127, 80),
            Color.rgb(52, 152, 219),
            Color.rgb(158, 204, 113),
            Color.rgb(33, 196, 15),
            Color.rgb(255, 105, 180),
            Color.rgb(255, 160, 122),

            Color.rgb(46, 204, 113),
            Color.rgb(241, 196, 15),
            Color.rgb(123, 104, 238),
            Color.rgb(52, 152, 219),
            Color.rgb(158, 204, 113),
            Color.rgb(33, 196, 15),
            Color.rgb(186, 85, 211),
            Color.rgb(228, 152, 219),

            Color.rgb(46, 204, 113),
            Color.rgb(218, 165, 32),
            Color.rgb(186, 85, 211),
            Color.rgb(52, 152, 219),
            Color.rgb(158, 204, 113),
            Color.rgb(33, 196, 15),
            Color.rgb(151, 76, 60),
            Color.rgb(228, 152, 219),

            Color.rgb(46, 204, 113),
            Color.rgb(241, 196, 15),
            Color.rgb(186, 85, 211),
            Color.rgb(52, 152, 219),
            Color.rgb(158, 204, 113),
            Color.rgb(33, 196, 15),
            Color.rgb(151, 76, 60),
            Color.rgb(228, 152, 219),

            Color.rgb(46, 204, 113),
            Color.rgb(241, 196, 15),
            Color.rgb(186, 85, 211),
            Color.rgb(52, 152, 219),
            Color.rgb(158, 204, 113),
            Color.rgb(33, 196, 15),
            Color.rgb(158, 204, 113),
            Color.rgb(228, 152, 219),

            };
}
