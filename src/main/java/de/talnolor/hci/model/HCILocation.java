package de.talnolor.hci.model;

/** A place as HCI gives it; type S (station), A (address), P (point of interest) or ALL in a request. dist is the distance in metres to a searched point. */
public class HCILocation {
    private String lid;
    private String type;
    private String name;
    private String extId;
    private HCICoord crd;
    private Integer dist;

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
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

    public HCICoord getCrd() {
        return crd;
    }

    public void setCrd(HCICoord crd) {
        this.crd = crd;
    }

    public Integer getDist() {
        return dist;
    }

    public void setDist(Integer dist) {
        this.dist = dist;
    }
}
