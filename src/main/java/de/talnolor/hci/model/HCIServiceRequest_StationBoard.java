package de.talnolor.hci.model;

/** StationBoard: the departures (type DEP) or arrivals (ARR) at a station from a date (yyyyMMdd) and time (HHmmss). */
public class HCIServiceRequest_StationBoard extends HCIServiceRequest {
    private HCILocation stbLoc;
    private String type;
    private String date;
    private String time;
    private Integer maxJny;

    public void setStbLoc(HCILocation stbLoc) {
        this.stbLoc = stbLoc;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMaxJny(Integer maxJny) {
        this.maxJny = maxJny;
    }
}
