package de.talnolor.hci.model;

import java.util.List;

/**
 * TripSearch: connections from the first of depLocL to the first of arrLocL departing from outDate
 * (yyyyMMdd) outTime (HHmmss) on, numF of them, with at most maxChg changes; or, with ctxScr, the
 * earlier or later ones it names.
 */
public class HCIServiceRequest_TripSearch extends HCIServiceRequest {
    private List<HCILocation> depLocL;
    private List<HCILocation> arrLocL;
    private String outDate;
    private String outTime;
    private String ctxScr;
    private Integer numF;
    private Integer maxChg;

    public void setDepLocL(List<HCILocation> depLocL) {
        this.depLocL = depLocL;
    }

    public void setArrLocL(List<HCILocation> arrLocL) {
        this.arrLocL = arrLocL;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public void setCtxScr(String ctxScr) {
        this.ctxScr = ctxScr;
    }

    public void setNumF(Integer numF) {
        this.numF = numF;
    }

    public void setMaxChg(Integer maxChg) {
        this.maxChg = maxChg;
    }
}
