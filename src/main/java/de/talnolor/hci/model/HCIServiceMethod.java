/*
 * Pairs each service method the app calls with its name on the wire and the class its result
 * takes. toString returns the wire name, so anything that turns a constant into text through
 * toString writes "LocMatch" rather than "LOC_MATCH". name() still returns the constant's own
 * name, and getResultClass gives the subclass to read a result as.
 */
package de.talnolor.hci.model;

/** The HCI service methods the app calls, with their names on the wire and their result types. */
public enum HCIServiceMethod {
    LOC_MATCH("LocMatch", HCIServiceResult_LocMatch.class),
    LOC_GEO_POS("LocGeoPos", HCIServiceResult_LocGeoPos.class),
    STATION_BOARD("StationBoard", HCIServiceResult_StationBoard.class),
    JOURNEY_DETAILS("JourneyDetails", HCIServiceResult_JourneyDetails.class),
    TRIP_SEARCH("TripSearch", HCIServiceResult_TripSearch.class),
    RECONSTRUCTION("Reconstruction", HCIServiceResult_Reconstruction.class),
    TARIFF_SEARCH("TariffSearch", HCIServiceResult_TariffSearch.class);

    private final String wireName;
    private final Class<? extends HCIServiceResult> resultClass;

    HCIServiceMethod(String wireName, Class<? extends HCIServiceResult> resultClass) {
        this.wireName = wireName;
        this.resultClass = resultClass;
    }

    public Class<? extends HCIServiceResult> getResultClass() {
        return resultClass;
    }

    @Override
    public String toString() {
        return wireName;
    }
}
