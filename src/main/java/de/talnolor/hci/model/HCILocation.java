package de.talnolor.hci.model;

/** A place as HCI gives it; type S (station), A (address), P (point of interest) or ALL in a request. */
public class HCILocation {
    private String lid;
    private String type;
    private String name;
    private String extId;
    private HCICoord crd;
    private Integer pCls;

    public String getLid() {
        return lid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setCrd(HCICoord crd) {
        this.crd = crd;
    }

    public HCICoord getCrd() {
        return crd;
    }

    /** The product classes serving the place, as bits; null when not given. */
    public Integer getPCls() {
        return pCls;
    }
}
