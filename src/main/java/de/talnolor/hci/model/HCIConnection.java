package de.talnolor.hci.model;

import java.util.List;

/** A connection: its day (yyyyMMdd; section times are HHmmss after it), reconstruction context and sections. */
public class HCIConnection {
    private String date;
    private String ctxRecon;
    private List<HCISection> secL;

    public String getDate() {
        return date;
    }

    public String getCtxRecon() {
        return ctxRecon;
    }

    public List<HCISection> getSecL() {
        return secL;
    }
}
