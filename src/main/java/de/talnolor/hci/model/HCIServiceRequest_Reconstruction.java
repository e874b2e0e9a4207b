package de.talnolor.hci.model;

/** Reconstruction: the connection of a ctxRecon, on outDate (yyyyMMdd) when given; getPasslist asks for the passed stops. */
public class HCIServiceRequest_Reconstruction extends HCIServiceRequest {
    private String ctxRecon;
    private String outDate;
    private Boolean getPasslist;

    public void setCtxRecon(String ctxRecon) {
        this.ctxRecon = ctxRecon;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public void setGetPasslist(Boolean getPasslist) {
        this.getPasslist = getPasslist;
    }
}
