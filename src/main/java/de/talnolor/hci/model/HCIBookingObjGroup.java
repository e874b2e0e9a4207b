package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** A booking object group: a code, its products and its child groups. */
public class HCIBookingObjGroup {
    private String code;
    private List<HCIBookingProduct> prodL = new ArrayList<>();
    private List<HCIBookingObjGroup> childL;

    public String getCode() {
        return code;
    }

    public List<HCIBookingProduct> getProdL() {
        return prodL;
    }

    public List<HCIBookingObjGroup> getChildL() {
        return childL;
    }
}
