/*
 * Builds the fixed, ordered list of tutorial tips, pairing each localized string from
 * Config.resources with a drawable id. The presenter calls buildTipList first and then reads the
 * result through getListTip.
 */
package com.ralvatro.apartedgpt.Tutorial;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.TipVO;

import java.util.ArrayList;
import java.util.List;

class TutorialModel{

    /**
     * Null until buildTipList runs, and each call replaces it with a new list of ten entries.
     */
    private List<TipVO> listTip;

    void buildTipList(){

        // The order of the add calls is the order the presenter shows the tips, starting at index
        // 0.
        listTip = new ArrayList<>();
        // Config.resources must already be set, because every string is resolved here when the
        // list is built, not when a tip is shown.
        TipVO tipVO = new TipVO(Config.resources.getString(R.string.tip_1),R.drawable.computer_skills);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_2),R.drawable.superuser);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_3),R.drawable.select_device);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_4),R.drawable.hide_info_disk);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_5),R.drawable.create_new_partition);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_6),R.drawable.modify_partitions);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_7),R.drawable.fix_sdcard);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_8),R.drawable.hide_empty_tutorial);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_9),R.drawable.resize_columns);
        listTip.add(tipVO);
        tipVO = new TipVO(Config.resources.getString(R.string.tip_10),R.drawable.report_bug);
        listTip.add(tipVO);
    }

    //Getters
    List<TipVO> getListTip(){ return listTip; }
}
