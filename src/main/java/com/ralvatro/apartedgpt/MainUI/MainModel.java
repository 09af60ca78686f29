/*
 * Keeps the current disk description in the static Config.diskGptVO, which is shared with the rest
 * of the program. It can be filled by reading the disk through DiskUtils with a Handler, by
 * storing a given DiskGptVO, or by building a fixed sample disk with one partition. Each writer
 * replaces the static object, so getDiskGptVO returns whatever was set last.
 */
package com.ralvatro.apartedgpt.MainUI;

import android.os.Handler;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.VO.DiskGptVO;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.business.DiskUtils;

import java.util.ArrayList;
import java.util.List;

public class MainModel {

    MainModel() {

    }

    public DiskGptVO getDiskGptVO() {
        return Config.diskGptVO;
    }

    /**
     * Returns nothing: the result of getDataDisk, which receives the handler, is stored in
     * Config.diskGptVO.
     */
    public void getDiskInfo(Handler handler) {
        DiskUtils diskUtils = new DiskUtils();
        Config.diskGptVO = diskUtils.getDataDisk(handler);

    }

    public void saveDiskGpt(DiskGptVO diskGptVO) {
        Config.diskGptVO = diskGptVO;
    }

    /**
     * Sample disk of 64,000,000,000 bytes with 512-byte sectors, which is 125,000,000 sectors.
     * getFakePartitions writes into Config.diskGptVO, so it must run after the new object is
     * assigned.
     */
    public void getFakeDiskGpt() {
        Config.diskGptVO = new DiskGptVO();

        Config.diskGptVO.setModel("Samsung EVO");
        Config.diskGptVO.setSize(64000000000L);
        Config.diskGptVO.setSectorSize(512);
        Config.diskGptVO.setSizeFormatted("64GB");
        Config.diskGptVO.setTable(Constants.GPT);
        Config.diskGptVO.setTableFormmatted("GPT");

        getFakePartitions();
    }

    /**
     * Builds one partition from 0 to 6,000,000,000 whose size equals end minus start, with an
     * empty formatted size.
     */
    private void getFakePartitions() {
        List<PartitionGptVO> list = new ArrayList<>();
        PartitionGptVO partitionGptVO = new PartitionGptVO();

        partitionGptVO.setNum(1);
        partitionGptVO.setFs(1);
        partitionGptVO.setCode(1);
        partitionGptVO.setStart(0L);
        partitionGptVO.setEnd(6000000000L);
        partitionGptVO.setFsFormated("ext3");
        partitionGptVO.setSize(6000000000L);
        partitionGptVO.setName("android_recover");
        partitionGptVO.setSizeFormated("");
        list.add(partitionGptVO);

        Config.diskGptVO.setListPartitions(list);
    }
}
