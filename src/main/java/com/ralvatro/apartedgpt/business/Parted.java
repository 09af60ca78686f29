/*
 * Drives the parted executable against Config.DEVICE through the sudo script runner, both to read
 * the disk layout and to change it. getInfo() builds a fresh DiskGptVO from "unit b p" output. It
 * passes through parse(), parseHeaders(), then parsePartitions(), which calls parseLinePartition()
 * for each line. Headers must be parsed first, because the table type found there decides whether
 * partition lines are read for a Name or a Type column. The mutating methods check
 * Config.diskGptVO, not this instance's diskGptVO, to refuse eMMC disks and pick the table style.
 * All methods share the cmd and out fields, which each call overwrites.
 */
package com.ralvatro.apartedgpt.business;

import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.ShellTools.ShellOld;
import com.ralvatro.apartedgpt.VO.DiskGptVO;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Parted.class
 * <p/>
 * getInfo
 * resize
 * mkPart
 * delete
 * setTable
 * mkFs(special case, what parted do is a "create" fs command, not format if a partition exists)
 */

public class Parted {

    //Executable details
    private ExecVo execParted = Constants.execVoList.get(0);
    /**
     * Last command built by any method; the error paths of getInfo() read it back.
     */
    String cmd;
    String out = "";
    /**
     * Replaced on every getInfo() call; null until the first one.
     */
    private DiskGptVO diskGptVO;
    //Global variables
    String errorEmmc = Config.resources.getString(R.string.warning_emmc_operation);

    /**
     * Package-private constructor with no setup; all state comes from getInfo().
     */
    Parted() {
    }

    /**
     * Gets a list of allocated partitions in a device.
     * Besides, headers info of the disk.
     *
     * @return 0 normal, -1 unrecognised disk label, -2 device not found, -5 other error, -6 SudoShell error
     */
    int getInfo() {
        // Stays 0 unless parse() or an exception sets a code.
        int res = 0;
        // A new object per call, so partitions from an earlier call never carry over.
        diskGptVO = new DiskGptVO();
        diskGptVO.setListPartitions(new ArrayList<PartitionGptVO>());
        try {
            cmd = execParted.getPath() + " -s " + Config.DEVICE + " unit b p";
            String outCmd = Utils.execScriptSudo(cmd, Config.APP_DIR + "script.sh", execParted.isRequireLibs());

            // Empty output sends the same command through execScriptSudoError, and that text
            // decides between a missing device and a shell failure.
            if (outCmd == null || outCmd.equals("")) {
                String errorCmd = Utils.execScriptSudoError(cmd, Config.APP_DIR + "script.sh", execParted.isRequireLibs());
                if (errorCmd.contains("Could not stat device")) {
                    throw new Exception("Could not stat device");
                } else {
                    // Any other empty result is raised as a ShellException, so it maps to
                    // ERROR_SUDO below.
                    throw new ShellOld.ShellException("Error->\"NULL output executing command.\"");
                }
            }
            //Parsing output for gettings info
            res = parse(outCmd);
        } catch (ShellOld.ShellException ex) {
            res = Constants.ERROR_SUDO;
            // The reported command is cut to start at "parted -s", dropping the path before it.
            diskGptVO.setErrorStr("GetInfo error.\n" + cmd.substring(cmd.indexOf("parted -s")) + "\n" + ex.getMessage());
            Log.d("APartedGpt", "!Fatal getInfo sudo:" + ex.getCause() + " " + ex.getMessage());
        } catch (Exception ex) {
            // A missing device gets its own code; every other exception becomes ERROR_UNEXPECTED.
            if (ex.getMessage().equals("Could not stat device")) res = Constants.NOT_STAT_DEVICE;
            else res = Constants.ERROR_UNEXPECTED;
            diskGptVO.setErrorStr("GetInfo error.\n" + cmd.substring(cmd.indexOf("parted -s")) + "\n" + ex.getMessage() + "----->" + ex.getCause());
            Log.d("APartedGpt", "!Fatal getInfo unexpected:" + ex.getCause() + " " + ex.getMessage());
        }
        // On success this is parse()'s code, so an unrecognised label or missing device can also
        // come back without any exception.
        return res;
    }

    /**
     * mkFs method tells parted to create a filesystem in a partition that has an existing filesystem or not.
     */
    public void mkfs(PartitionGptVO partitionGptVO) throws Exception {
        if (Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);

        // The code stored on the partition is translated to the filesystem name parted expects.
        String table = Constants.hmapGdiskCodes.get(partitionGptVO.getCode());
        cmd = execParted.getPath() + " -s " + Config.DEVICE + " mkfs p " + table + " " + partitionGptVO.getStart() + " " + partitionGptVO.getEnd();
        out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script.sh", execParted.isRequireLibs());
        Log.d("APartedGpt", "Delete:" + cmd + "->\n" + out);

    }

    /**
     * Resizes a partition
     */
    void resize(PartitionGptVO partitionGptVO) throws Exception {
        if (Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);

        // Answer file for the confirmation prompt, used only when shrinking.
        Utils.createFile("Yes\n", Config.APP_DIR + "Yes", false);
        // Pauses one second after writing the answer file, before parted runs.
        Thread.sleep(1000);

        // Grow case: script mode, with the new end given in bytes by the "b" suffix.
        cmd = execParted.getPath() + " -s " + Config.DEVICE + " resizepart " + partitionGptVO.getNum() + " " + partitionGptVO.getEnd() + "b";
        // Shrinking switches to the interactive-input form with stdin taken from the Yes file, so
        // parted's confirmation question gets an answer instead of the command stopping.
        if (partitionGptVO.getSize() < partitionGptVO.getOldSize())
            cmd = execParted.getPath() + " ---pretend-input-tty " + Config.DEVICE + " resizepart "
                    + partitionGptVO.getNum() + " " + partitionGptVO.getEnd() + "b " + "<" + Config.APP_DIR + "Yes";
        out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_resize_parted.sh", execParted.isRequireLibs());

        // The answer file is deleted whatever the result.
        File f = new File(Config.APP_DIR + "Yes");
        if (f.exists()) f.delete();

        Log.d("APartedGpt", "resize:" + cmd + "->\n" + out);
    }

    /**
     * Makes a partition
     */
    void mkpart(PartitionGptVO partitionGptVO) throws Exception {
        if (Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);

        // May move the start up to the next 1 MiB boundary before the command is built.
        if (Config.ALIGNMENT_OPTIMIZATION) alignStart(partitionGptVO);
        // The end is formatted in sectors, to match the "u s" unit in the command, while the start
        // is given explicitly in bytes with the "B" suffix.
        String end = FormatData.formatData(partitionGptVO.getEnd(), Config.diskGptVO.getSectorSize(), Constants.FORMAT_SECTORS);
        String fsFormated = partitionGptVO.getFsFormated();

        //for gpt
        cmd = execParted.getPath() + " -s " + Config.DEVICE + " u s mkpart p " + fsFormated + " " + partitionGptVO.getStart() + "B " + end;

        //for mbr
        if (Config.diskGptVO.getTable() != Constants.GPT) {
            // On MBR, the partition type (for example primary or extended) replaces the fixed "p"
            // used for GPT.
            cmd = execParted.getPath() + " -s " + Config.DEVICE + " u s mkpart " + partitionGptVO.getType() + " " + fsFormated + " " + partitionGptVO.getStart() + "B " + end;
            // Extended partitions take no filesystem argument.
            if (partitionGptVO.getType().equals(Constants.EXTENDED_STR))
                cmd = execParted.getPath() + " -s " + Config.DEVICE + " u s mkpart " + partitionGptVO.getType() + " " + partitionGptVO.getStart() + "B " + end;
        }

        // Run through execScriptSudoError so that parted's proposals and errors can be searched
        // for below.
        out = Utils.execScriptSudoError(cmd, Config.APP_DIR + "script_mkpart.sh", execParted.isRequireLibs());
        // When parted cannot place the partition exactly, it offers the closest location, and the
        // command is retried there.
        if (out.contains("The closest location we can manage is")) {
            // 37 is the length of the quoted phrase, so the text starts just after "is".
            String location = out.substring(out.indexOf("The closest location we can manage is") + 37);
            // Every "to" is removed so the Scanner reads the two bounds as consecutive tokens. For
            // example, " 2048s to 10239s" gives start "2048s" and end2 "10239s".
            location = location.replace("to", "");
            Scanner sc = new Scanner(location);
            String start = sc.next();
            String end2 = sc.next();

            //for gpt
            cmd = execParted.getPath() + " -s " + Config.DEVICE + " u s mkpart p " + fsFormated + " " + start + " " + end2;

            //for mbr
            if (Config.diskGptVO.getTable() != Constants.GPT) {
                cmd = execParted.getPath() + " -s " + Config.DEVICE + " u s mkpart " + partitionGptVO.getType() + " " + fsFormated + " " + start + " " + end2;
                if (partitionGptVO.getType().equals(Constants.EXTENDED_STR))
                    cmd = execParted.getPath() + " -s " + Config.DEVICE + " u s mkpart " + partitionGptVO.getType() + " " + start + " " + end2;
            }
            // The retry uses the proposed bounds as they are, with no further check on the output.
            out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script_mkpart.sh", execParted.isRequireLibs());
            // Converts the proposed bounds back to bytes with the disk's sector size and stores
            // them, so the caller sees where the partition was actually created.
            partitionGptVO.setStart(FormatData.getBytesFromSize(start, Config.diskGptVO.getSectorSize()));
            partitionGptVO.setEnd(FormatData.getBytesFromSize(end2, Config.diskGptVO.getSectorSize()));
            Log.d("APartedGpt", "mkpart:" + cmd + "->\n" + out);
        } else if (out.contains("Can't create any more partitions") || out.contains("invalid token: primary\nError: Expecting a partition type.")) {
            throw new Exception("Can't create more partitions in MBR.");
        }
        // Logs the final command and output; after a retry this repeats the log above.
        Log.d("APartedGpt", "mkpart:" + cmd + "->\n" + out);
    }

    /**
     * Rounds the start up to the next 1 MiB boundary. For example, 1000000 has excess 1000000 and
     * becomes 1048576, and 1048577 becomes 2097152; an aligned start is left unchanged.
     */
    private void alignStart(PartitionGptVO partitionGptVO) {
        // Returns untouched when optimisation is off, even if called from elsewhere.
        if (!Config.ALIGNMENT_OPTIMIZATION) return;
        long excess = partitionGptVO.getStart() % (1024 * 1024);
        // The partition's start is changed in place.
        if (excess != 0) partitionGptVO.setStart(partitionGptVO.getStart() - excess + (1024 * 1024));
    }

    /**
     * Make a partition delete
     *
     * @param num partition number
     */
    void delete(int num) throws Exception {
        if (Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);

        // Removes the partition by number; the output is stored in out but not checked.
        cmd = execParted.getPath() + " -s " + Config.DEVICE + " rm " + num;
        out = Utils.execScriptSudoError(cmd, Config.APP_DIR + "script.sh", execParted.isRequireLibs());
        Log.d("APartedGpt", "Delete:" + cmd);
    }

    /**
     * Writes a partition table
     */
    void setTable(String table) throws Exception {
        if (Config.diskGptVO.isEmmc()) throw new EmmcException(errorEmmc);

        // The label string is passed to mktable unchanged.
        cmd = execParted.getPath() + " -s " + Config.DEVICE + " mktable " + table;
        out = Utils.execScriptSudo(cmd, Config.APP_DIR + "script.sh", execParted.isRequireLibs());
        Log.d("APartedGpt", "Delete:" + cmd);
    }

    // <editor-fold defaultstate="collapsed" desc="Parse Methods">

    /**
     * Parsing string output of parted -s device p unit b
     *
     * @param out string text captured from a parted getInfo
     * @return 0 normal, -1 unrecognised disk label, -2 device not found
     */
    private int parse(String out) {
        //Verify a NO errors output
        if (out.contains("unrecognised disk label")) return Constants.UNRECOGNISED_DISK;
        // Either error leaves diskGptVO with only its empty partition list, because header parsing
        // is skipped.
        if (out.contains("Error: Could not stat device")) return Constants.NOT_STAT_DEVICE;

        //Headers
        parseHeaders(out);

        //Partitions
        parsePartitions(out);

        // Reaching here means the output had neither error text; parse problems inside the helpers
        // are only logged.
        return 0;
    }

    /**
     * Parsing headers of the device (Table, sector size, etc.)
     */
    private void parseHeaders(String out) {
        // Defaults that remain if no recognised "Partition Table:" line appears.
        diskGptVO.setTable(Constants.EMPTY_PARTITION_TABLE);
        diskGptVO.setTableFormmatted("");
        // Each "\n"-delimited token is one line of parted output.
        Scanner s = new Scanner(out);
        while (s.hasNext()) {
            s.useDelimiter("\n");
            String num = s.next();

            // Each line is parsed in its own try, so a malformed header line is logged and skipped
            // without stopping the rest.
            try {
                // Keeps the text between the first and second colon, shortened to 17 characters.
                if (num.contains("Model")) {//Model
                    Scanner header = new Scanner(num);
                    header.useDelimiter(":");
                    header.next();
                    String r = header.next().trim();
                    r = Utils.abbreviateString(r, 17);
                    diskGptVO.setModel(r);
                }

                // Reads the text after the first colon. For example, "Disk /dev/sda: 15758000128B"
                // gives size 15758000128; a value ending in "s" is stored as a sector count
                // instead.
                if (num.contains("Disk")) {//Size
                    Scanner hSize = new Scanner(num);
                    hSize.useDelimiter(":");
                    hSize.next();
                    String r = hSize.next().trim();
                    if (r.contains("B")) diskGptVO.setSize(Long.valueOf(r.replaceAll("B", "")));
                    if (r.contains("s"))
                        diskGptVO.setSizeSectors(Long.valueOf(r.replaceAll("s", "")));
                }

                if (num.contains("Sector")) {//Sector Size
                    Scanner hSSize = new Scanner(num);
                    hSSize.useDelimiter("[:/]");
                    hSSize.next();
                    hSSize.next();
                    // A line like "Sector size (logical/physical): 512B/4096B" splits on ":" and
                    // "/" into four tokens, and the third gives the logical size, 512, the unit
                    // that parted counts sectors in.
                    int sSize = Integer.valueOf(hSSize.next().replace("B", "").trim());
                    diskGptVO.setSectorSize(sSize);
                }

                // "msdos" maps to MBR and "gpt" to GPT; any other label keeps the empty default.
                if (num.contains("Partition Table:")) {//Partition table
                    Scanner hTable = new Scanner(num);
                    hTable.useDelimiter(":");
                    hTable.next();
                    String tableStr = hTable.next().trim();
                    if (tableStr.equals("msdos")) {
                        diskGptVO.setTable(Constants.MBR);
                        diskGptVO.setTableFormmatted("MBR");
                    } else if (tableStr.equals("gpt")) {
                        diskGptVO.setTable(Constants.GPT);
                        diskGptVO.setTableFormmatted("GPT");
                    }
                }

            } catch (Exception ex) {
                Log.d("APartedGpt", "!Fatal->Exception Parse Headers:" + ex.getMessage() + "->" + ex.getCause());
            }
        }
    }

    /**
     * Parsing lines containing partition info.
     */
    private void parsePartitions(String out) {
        // Scans the same output again, after parseHeaders() has set the table type.
        Scanner s = new Scanner(out);
        // Character offsets of columns in the header row; posName is set only for GPT and posType
        // only for MBR.
        int posName = 0, posFS = 0, posType = 0;
        // Lines before the column header row are ignored.
        boolean partitionLinesStart = false;
        while (s.hasNext()) {
            s.useDelimiter("\n");
            String num = s.next();

            try {
                if (num.equals("")) continue;

                //Parse Lines
                if (partitionLinesStart) {
                    // Parsing happens before the header check, so the header row itself is never
                    // parsed, because the flag turns on only after it.
                    PartitionGptVO partitionGptVO = parseLinePartition(num, posFS, posName, posType);
                    // Lines that fail to parse, or that have partition number 0, are dropped.
                    if (partitionGptVO != null && partitionGptVO.getNum() != 0) {
                        partitionGptVO.setTable(diskGptVO.getTable());
                        diskGptVO.getListPartitions().add(partitionGptVO);
                    }
                }

                //Checks header
                if (num.contains("Start") && num.contains("End")) {
                    partitionLinesStart = true;
                    // Parted aligns each value under its column title, so a title's character
                    // index also locates that field in every partition line.
                    posFS = num.indexOf("File system");
                    if (diskGptVO.getTable() == Constants.GPT) {
                        posName = num.indexOf("Name");
                    } else if (diskGptVO.getTable() == Constants.MBR) {
                        posType = num.indexOf("Type");
                    }
                }

            } catch (Exception ex) {
                Log.d("APartedGpt", "Exception Parse Partitions:" + ex.getMessage() + "->" + ex.getCause());
            }
        }
    }

    /**
     * Parse a line with partition info. of a resultVo of "parted getInfo".
     */
    private PartitionGptVO parseLinePartition(String line, int posFS, int posName, int posType) {
        // Created up front; null is returned instead if any field fails to parse.
        PartitionGptVO partitionGptVO = new PartitionGptVO();
        try {
            //getting number, start, end, size
            Scanner sLine = new Scanner(line);
            // The first four whitespace tokens are number, start, end and size, each with a "B"
            // suffix. For example, "1 1048576B 105906175B 104857600B fat32" gives 1, 1048576,
            // 105906175 and 104857600.
            partitionGptVO.setNum(sLine.nextInt());
            partitionGptVO.setStart(Long.valueOf(sLine.next().replaceAll("B", "")));
            partitionGptVO.setEnd(Long.valueOf(sLine.next().replaceAll("B", "")));
            partitionGptVO.setSize(Long.valueOf(sLine.next().replaceAll("B", "")));
            // Empty defaults for fields a line may not have.
            partitionGptVO.setFsFormated("");
            partitionGptVO.setName("");
            partitionGptVO.setType("");

            //getting filesystem
            if (posFS < line.length() && line.substring(posFS).charAt(0) != ' ') {
                Scanner f = new Scanner(line.substring(posFS));
                partitionGptVO.setFsFormated(f.next().replace("linux-swap(v1)", Constants.SWAP));//parsed to SWAP
            }

            if (diskGptVO.getTable() == Constants.GPT) {
                //getting Name
                try {
                    partitionGptVO.setTable(Constants.GPT);
                    // A line shorter than posName throws here and is caught just below, leaving
                    // the name empty.
                    if (line.substring(posName).charAt(0) != ' ') {
                        Scanner n = new Scanner(line.substring(posName));
                        String name = n.next();
                        partitionGptVO.setName(name == null ? "" : name);
                    }
                } catch (Exception e) {
                    Log.d("APartedGpt", "Exception getName:" + e.getMessage());
                }

            } else if (diskGptVO.getTable() == Constants.MBR) {
                //getting type
                if (line.substring(posType).charAt(0) != ' ') {
                    Scanner n = new Scanner(line.substring(posType));
                    String type = n.next();
                    partitionGptVO.setType(type == null ? "" : type);
                }
            }
            return partitionGptVO;
        } catch (Exception ex) {
            Log.d("APartedGpt", "Exception parseLinePartition:" + ex.getMessage() + "->" + ex.getCause());
        }
        // Reached only after an exception; the caller discards null.
        return null;
    }

    // </editor-fold>
    public DiskGptVO getDiskGptVO() {
        // Result of the latest getInfo(), or null if it has never run.
        return diskGptVO;
    }
}
