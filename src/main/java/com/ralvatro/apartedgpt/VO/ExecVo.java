/*
 * Describes one executable: the asset it comes from, its path, a preferences name, an expected MD5
 * string, and whether it needs libraries. It has only a constructor and plain accessors, and none
 * of them checks its values.
 */
package com.ralvatro.apartedgpt.VO;

public class ExecVo {

    private String assetName;
    private String path;
    private String prefName;
    private String md5;
    private boolean requireLibs;

    /**
     * Stores all five values as given, with no validation, so null strings are accepted.
     */
    public ExecVo(String assetName, String path, String prefName, String md5, boolean requireLibs) {
        this.assetName = assetName;
        this.path = path;
        this.prefName = prefName;
        this.md5 = md5;
        this.md5 = md5;
        this.requireLibs = requireLibs;
    }

    //Getters and Setters
    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPrefName() {
        return prefName;
    }

    public void setPrefName(String prefName) {
        this.prefName = prefName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isRequireLibs() {
        return requireLibs;
    }

    public void setRequireLibs(boolean requireLibs) {
        this.requireLibs = requireLibs;
    }
}
