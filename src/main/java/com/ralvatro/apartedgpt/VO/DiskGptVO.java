/*
 * Holds one disk's description: the table kind, the size in raw and formatted form, the model, an
 * eMMC flag, the partition list, the sector geometry, and an error code and message. It has no
 * logic, and each field keeps its Java default (0, false or null) until a setter is called.
 */
package com.ralvatro.apartedgpt.VO;

import java.util.List;

public class DiskGptVO {

    /**
     * Compared with Constants.GPT when showing partition details, to choose between a name row and
     * a type row.
     */
    private int table;
    private long size;
    private String model;
    /**
     * Formatted text kept alongside the raw values. Setting one does not update the other.
     */
    private String tableFormmatted;
    private String sizeFormatted;
    private boolean isEmmc;

    private boolean hasExtendedPart;
    /**
     * Returned as stored, so callers share and can change the same list.
     */
    private List<PartitionGptVO> listPartitions;
    private long sizeSectors;
    /**
     * DialogConfirmation passes this to FormatData.formatData together with a partition's size. It
     * must be set before partition details are shown.
     */
    private int sectorSize;

    /**
     * Error code and its message are kept as independent fields, and neither setter updates the
     * other.
     */
    private int error;
    private String errorStr;

    //Getters and Setters
    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTableFormmatted() {
        return tableFormmatted;
    }

    public void setTableFormmatted(String tableFormmatted) {
        this.tableFormmatted = tableFormmatted;
    }

    public String getSizeFormatted() {
        return sizeFormatted;
    }

    public void setSizeFormatted(String sizeFormatted) {
        this.sizeFormatted = sizeFormatted;
    }

    public List<PartitionGptVO> getListPartitions() {
        return listPartitions;
    }

    public void setListPartitions(List<PartitionGptVO> listPartitions) {
        this.listPartitions = listPartitions;
    }

    public long getSizeSectors() { return sizeSectors; }

    public void setSizeSectors(long sizeSectors) { this.sizeSectors = sizeSectors; }

    public int getSectorSize() {
        return sectorSize;
    }

    public void setSectorSize(int sectorSize) {
        this.sectorSize = sectorSize;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public boolean isEmmc() {
        return isEmmc;
    }

    public void setEmmc(boolean emmc) {
        isEmmc = emmc;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public boolean hasExtendedPart() {
        return hasExtendedPart;
    }

    public void setHasExtendedPart(boolean hasExtendedPart) {
        this.hasExtendedPart = hasExtendedPart;
    }
}
