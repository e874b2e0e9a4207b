package de.talnolor.hci.model;

/** A journey filter of a search: its type, mode (INC or EXC), value, meta and the index of the location it applies to. */
public class HCIJourneyFilter {
    private String type;
    private String mode;
    private String value;
    private String meta;
    private Integer locIdx;

    public HCIJourneyFilter(String type, String mode, String value, String meta, Integer locIdx) {
        this.type = type;
        this.mode = mode;
        this.value = value;
        this.meta = meta;
        this.locIdx = locIdx;
    }

    public HCIJourneyFilter() {
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getValue() {
        return value;
    }

    public String getMeta() {
        return meta;
    }

    public Integer getLocIdx() {
        return locIdx;
    }
}
