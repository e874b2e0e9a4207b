package de.talnolor.hci.model;

import java.util.List;

/** An HCI request: its service request frames, sent as JSON. */
public class HCIRequest {
    private List<HCIServiceRequestFrame> svcReqL;

    public void setSvcReqL(List<HCIServiceRequestFrame> svcReqL) {
        this.svcReqL = svcReqL;
    }
}
