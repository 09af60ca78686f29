/*
 * Reads partition type codes from the listing that the tool at index 3 prints for Config.DEVICE,
 * and writes them into the matching partitions of the DiskGptVO passed in. setPartitionCodes runs
 * the list command as root. parsePartitions looks for the header line containing Start and Code,
 * and updateCodePartition reads each later row's number and the four characters under the Code
 * column as hex. Errors are logged or swallowed, so the VO is returned with whatever codes were
 * set.
 */
package com.ralvatro.apartedgpt.business;

import android.util.Log;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.VO.DiskGptVO;
import com.ralvatro.apartedgpt.VO.ExecVo;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

import java.io.File;
import java.util.Scanner;

class Gdisk {
    ExecVo execGdisk;
    private DiskGptVO diskGptVO;
    String cmd;
    Gdisk(DiskGptVO diskGptVO){
        this.diskGptVO=diskGptVO;
        this.execGdisk=Constants.execVoList.get(3);
    }
    DiskGptVO setPartitionCodes(){
        String out;
        try {
            // GPT disks are listed directly; other disks feed the list command from a temporary
            // answer file, which is deleted after parsing.
            if(diskGptVO.getTable()==Constants.GPT)
            cmd=execGdisk.getPath()+" -l "+Config.DEVICE;
            else{
                // Answer gdisk's prompt with "1" when the disk is not GPT
                Utils.createFile("1\n",Config.APP_DIR+"1",false);
                cmd=execGdisk.getPath()+" -l "+Config.DEVICE+"< "+Config.APP_DIR+"1";

            }
            out=Utils.execScriptSudo(cmd,Config.APP_DIR + "script.sh",false);
            parsePartitions(out);
            File file=new File(Config.APP_DIR+"1");
            if(file.exists()) file.delete();
            Log.d("APartedGpt","Cmd:"+cmd);
        } catch (Exception e) {
        }
        return diskGptVO;
    }


    private void parsePartitions(String output) {

        boolean parsePartitions=false;
        String line;
        int codePos=0;
        Scanner sc = new Scanner(output);
        while (sc.hasNext()) {
            sc.useDelimiter("\n");
            line = sc.next();
            try {

                if (line.equals("")) continue;
                // The header test comes after the parse step, so the header line itself is never
                // parsed as a row.
                if (parsePartitions)  updateCodePartition(line,codePos) ;
                if(line.contains("Start") && line.contains("Code")) {
                    parsePartitions=true;
                    // The column where Code starts in the header is reused for every row that
                    // follows.
                    codePos=line.indexOf("Code");
                }
            } catch (Exception e){
                Log.d("APartedGpt", "Exception Parse Partitions:" + e.getMessage() + "->" + e.getCause());
            }
        }

    }
    
    /**
     * Returns -3 for an unknown partition number, -1 when the row ends before the Code column, -2
     * when that column is blank, and otherwise 0, including after a caught error. Example: with
     * codePos 43 and the text 8300 at columns 43 to 46, the code becomes 0x8300 = 33536.
     */
    private int updateCodePartition(String line,int codePos) {
        PartitionGptVO partitionGptVO=new PartitionGptVO();
        try{
            Scanner lineParser = new Scanner(line);
            partitionGptVO.setNum(lineParser.nextInt());
            PartitionGptVO partitionFounded=getPartByNum(partitionGptVO.getNum());
            if(partitionFounded==null) return -3;
            if(codePos>=line.length()) return -1;
            // substring throws if the row ends within four characters of codePos; the catch logs
            // it and leaves the code unchanged.
            String str=line.substring(codePos,codePos+4);
            if (str.charAt(0)==' ') return -2;
            partitionFounded.setCode(Integer.parseInt(str,16));
        }catch (Exception e){
            Log.d("APartedGpt", "Exception updateCodePartition:" + e.getMessage() + "->" + e.getCause());
        }
        return 0;
    }
    /**
     * Linear search by partition number: it returns the first match, or null when none matches.
     */
    private PartitionGptVO getPartByNum(int num){
        for (PartitionGptVO partitionGptVO : diskGptVO.getListPartitions()){
            if(partitionGptVO.getNum()==num) return partitionGptVO;
        }
        return null;
    }


    public void mkpart(PartitionGptVO partitionGptVO){

    }
}
