package de.talnolor.hci.model;

import java.util.List;

/** An HCI response: an overall error code ("OK" when fine) and one result frame per request frame. */
public class HCIResult {
    private String err;
    private List<HCIServiceResultFrame> svcResL;

    public String getErr() {
        return err;
    }

    public List<HCIServiceResultFrame> getSvcResL() {
        return svcResL;
    }
}
