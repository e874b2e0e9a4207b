package de.talnolor.hci.model;

/** JourneyDetails: the stops of the trip with the id {@code jid}. */
public class HCIServiceRequest_JourneyDetails extends HCIServiceRequest {
    private String jid;

    public void setJid(String jid) {
        this.jid = jid;
    }
}
