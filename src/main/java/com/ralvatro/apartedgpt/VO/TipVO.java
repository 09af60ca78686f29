/*
 * Pairs one tutorial tip's text with a drawable resource id. TutorialPresenter treats an id of -1
 * as meaning the tip has no icon.
 */
package com.ralvatro.apartedgpt.VO;

public class TipVO {

    String tip;
    int resid;

    public TipVO(String tip, int resid) {

        this.tip = tip;
        this.resid = resid;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getResid() {
        return resid;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }
}
