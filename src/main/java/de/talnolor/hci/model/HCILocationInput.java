package de.talnolor.hci.model;

/** The input of a LocMatch: a location holding the text, and the most results wanted. */
public class HCILocationInput {
    private HCILocation loc;
    private Integer maxLoc;

    public void setLoc(HCILocation loc) {
        this.loc = loc;
    }

    public void setMaxLoc(Integer maxLoc) {
        this.maxLoc = maxLoc;
    }
}
