package de.talnolor.hci.model;

import java.util.List;

/** A trip: its id, day (yyyyMMdd), direction text, product, and its stop at a board's station or all its stops. */
public class HCIJourney {
    private String jid;
    private String date;
    private String dirTxt;
    private HCIProduct prod;
    private HCIJourneyStop stbStop;
    private List<HCIJourneyStop> stopL;

    public String getJid() {
        return jid;
    }

    public String getDate() {
        return date;
    }

    public String getDirTxt() {
        return dirTxt;
    }

    public HCIProduct getProd() {
        return prod;
    }

    public HCIJourneyStop getStbStop() {
        return stbStop;
    }

    public List<HCIJourneyStop> getStopL() {
        return stopL;
    }
}
