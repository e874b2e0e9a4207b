/*
 * Read-only ticket data that, having no setters, is filled by reflection. Every field stays null
 * when it is not given, so price and extCont need a null check before use.
 */
package de.talnolor.hci.model;

/** A ticket of a fare. */
public class HCITicket {
    private String name;
    private String desc;
    private String dtl;
    private HCITariffPrice price;
    private HCIExternalContent extCont;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDtl() {
        return dtl;
    }

    public HCITariffPrice getPrice() {
        return price;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }
}
