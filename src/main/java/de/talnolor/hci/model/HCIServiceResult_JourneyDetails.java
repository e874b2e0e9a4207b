package de.talnolor.hci.model;

/** The result of a JourneyDetails: the trip with its stopL. */
public class HCIServiceResult_JourneyDetails extends HCIServiceResult {
    private HCIJourney journey;

    public HCIJourney getJourney() {
        return journey;
    }
}
