/*
 * Collects the top-level request body through setters: svcReqL carries the service calls, and ver,
 * lang, client, auth and ext sit beside it. There are no getters, so only reflection reads these
 * fields, and any field left unset stays null.
 */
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

    private String client;
    private String auth;
    private String ext;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
