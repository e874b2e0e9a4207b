package de.talnolor.hci.model;

/** The result of a LocMatch. */
public class HCIServiceResult_LocMatch extends HCIServiceResult {
    private HCILocationMatch match;

    public HCILocationMatch getMatch() {
        return match;
    }
}
