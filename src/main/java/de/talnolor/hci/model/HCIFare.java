/*
 * Holds one fare of a fare set for reading only: there are no setters or constructors with
 * arguments, so the fields can be filled only by reflection. The message and ticket lists start as
 * empty lists, isFromPrice starts false, and every other field stays null when it is not given.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** A fare of a fare set: its price and the tickets that it is sold as (none: the fare itself is the ticket). */
public class HCIFare {
    private List<HCIMessage> msgL = new ArrayList<>();
    private String name;
    private String desc;
    private String dtl;
    private Integer icoX;
    /**
     * getTicketL returns this list itself, not a copy, so a caller that changes the returned list
     * also changes the fare.
     */
    private List<HCITicket> ticketL = new ArrayList<>();
    private HCITariffPrice price;
    private HCIExternalContent extCont;
    private HCIExternalContent infoExt;
    private HCIFareFilterProps filterProps;
    private boolean isFromPrice;
    private Integer fSecRefX;
    private Integer tSecRefX;

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDtl() {
        return dtl;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public List<HCITicket> getTicketL() {
        return ticketL;
    }

    public HCITariffPrice getPrice() {
        return price;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }

    public HCIExternalContent getInfoExt() {
        return infoExt;
    }

    public HCIFareFilterProps getFilterProps() {
        return filterProps;
    }

    public boolean isFromPrice() {
        return isFromPrice;
    }

    public Integer getFSecRefX() {
        return fSecRefX;
    }

    public Integer getTSecRefX() {
        return tSecRefX;
    }
}
