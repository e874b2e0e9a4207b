package de.talnolor.hci.model;

import java.util.List;

/** The result of a TripSearch: connections in departure order and the contexts to scroll later (F) or earlier (B). */
public class HCIServiceResult_TripSearch extends HCIServiceResult {
    private List<HCIConnection> outConL;
    private String outCtxScrF;
    private String outCtxScrB;

    public List<HCIConnection> getOutConL() {
        return outConL;
    }

    public String getOutCtxScrF() {
        return outCtxScrF;
    }

    public String getOutCtxScrB() {
        return outCtxScrB;
    }
}
