package de.talnolor.hci.model;

import java.util.List;

/** An HCI request: its service request frames, sent as JSON. */
public class HCIRequest {
    private List<HCIServiceRequestFrame> svcReqL;
    private String ver;
    private String lang;

    public void setSvcReqL(List<HCIServiceRequestFrame> svcReqL) {
        this.svcReqL = svcReqL;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
