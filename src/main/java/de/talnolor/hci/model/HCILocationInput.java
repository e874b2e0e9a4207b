package de.talnolor.hci.model;

/** The input of a LocMatch: a location holding the text, and the most results wanted. */
public class HCILocationInput {
    private HCILocation loc;
    private Integer maxLoc;

    public HCILocation getLoc() {
        return loc;
    }

    public void setLoc(HCILocation loc) {
        this.loc = loc;
    }

    public Integer getMaxLoc() {
        return maxLoc;
    }

    public void setMaxLoc(Integer maxLoc) {
        this.maxLoc = maxLoc;
    }
}
