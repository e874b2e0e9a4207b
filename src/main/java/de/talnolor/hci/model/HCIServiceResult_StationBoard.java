package de.talnolor.hci.model;

import java.util.List;

/** The result of a StationBoard: the trips calling at the station, each with its stbStop, in time order. */
public class HCIServiceResult_StationBoard extends HCIServiceResult {
    private List<HCIJourney> jnyL;

    public List<HCIJourney> getJnyL() {
        return jnyL;
    }
}
