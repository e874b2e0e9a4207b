package de.talnolor.hci.model;

/** A section of a connection: type JNY (a ride on jny) or WALK, from dep (dTimeS) to arr (aTimeS). */
public class HCISection {
    private String type;
    private HCIJourneyStop dep;
    private HCIJourneyStop arr;
    private HCIJourney jny;

    public String getType() {
        return type;
    }

    public HCIJourneyStop getDep() {
        return dep;
    }

    public HCIJourneyStop getArr() {
        return arr;
    }

    public HCIJourney getJny() {
        return jny;
    }
}
