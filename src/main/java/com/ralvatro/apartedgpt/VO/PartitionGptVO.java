package com.ralvatro.apartedgpt.VO;

/**
 * One partition row of the disk: a real partition, or free space (code Constants.EMPTY) that
 * the list and the chart show as a row too. Positions and sizes are in bytes.
 */
public class PartitionGptVO implements Cloneable {

    private int num;
    private long start;
    /**
     * end is the last byte and is inclusive. On the test disk, partition 1 runs from 1048576 to
     * 104857599, so its size is 104857599 + 1 - 1048576 = 103809024.
     */
    private long end;
    private long size;
    private long oldSize;
    /**
     * The setters store sizeFormated and fsFormated as given. Nothing here keeps them in step with
     * size and fs.
     */
    private String sizeFormated;
    private int fs;
    private String fsFormated;
    /**
     * The Gdisk type code as a number, e.g. 0x8300 = 33536 for Linux; -1 marks free space.
     */
    private int code;
    private String name;
    /**
     * MBR partition type: primary, extended or logical.
     */
    private String type;
    private int table;
    /**
     * A row that only stands while a partition is being created or resized.
     */
    private boolean temp;
    private int numParentExtended;
    private long startParentExtended;
    private long endParentExtended;

    /**
     * super.clone copies every field. The Strings are shared, and all other fields are primitives,
     * so changing a number on the copy leaves the original as it was.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    //Getters and Setters
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getOldSize() {
        return oldSize;
    }

    public void setOldSize(long oldSize) {
        this.oldSize = oldSize;
    }

    public void setSizeFormated(String sizeFormated) {
        this.sizeFormated = sizeFormated;
    }

    public void setFs(int fs) {
        this.fs = fs;
    }

    public String getFsFormated() {
        return fsFormated;
    }

    public void setFsFormated(String fsFormated) {
        this.fsFormated = fsFormated;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public void setNumParentExtended(int numParentExtended) {
        this.numParentExtended = numParentExtended;
    }

    public long getStartParentExtended() {
        return startParentExtended;
    }

    public void setStartParentExtended(long startParentExtended) {
        this.startParentExtended = startParentExtended;
    }

    public long getEndParentExtended() {
        return endParentExtended;
    }

    public void setEndParentExtended(long endParentExtended) {
        this.endParentExtended = endParentExtended;
    }
}
