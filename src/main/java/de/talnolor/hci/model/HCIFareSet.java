/*
 * Holds one fare set for reading only and, having no setters, is filled by reflection. msgL and
 * fareL start as empty lists, so a set without fares yields an empty list. name, desc, icoX and
 * the two Integer references stay null when absent.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** A set of fares, e.g. the single tickets. */
public class HCIFareSet {
    private List<HCIMessage> msgL = new ArrayList<>();
    private String name;
    private String desc;
    private List<HCIFare> fareL = new ArrayList<>();
    private Integer icoX;
    private Integer fSecRefX;
    private Integer tSecRefX;

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public List<HCIFare> getFareL() {
        return fareL;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public Integer getFSecRefX() {
        return fSecRefX;
    }

    public Integer getTSecRefX() {
        return tSecRefX;
    }
}
