/*
 * Holds one info box of a tariff result for reading and, having no setters, is filled by
 * reflection. fareSetRefL holds positions in the tariff result's fare set list, not the sets
 * themselves, so a reader looks each one up there. msgL and fareSetRefL start as empty lists, and
 * every other field stays null when absent.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** A tariff info box: a title, texts, a price and the fare sets (by index) it refers to. */
public class HCITariffInfoBox {
    private List<HCIMessage> msgL = new ArrayList<>();
    private String title;
    private String subline;
    private String description;
    private Integer icoX;
    private List<Integer> fareSetRefL = new ArrayList<>();
    private HCIExternalContent extCont;
    private HCITariffPrice price;
    private Integer fSecRefX;
    private Integer tSecRefX;

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getTitle() {
        return title;
    }

    public String getSubline() {
        return subline;
    }

    public String getDescription() {
        return description;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public List<Integer> getFareSetRefL() {
        return fareSetRefL;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }

    public HCITariffPrice getPrice() {
        return price;
    }

    public Integer getFSecRefX() {
        return fSecRefX;
    }

    public Integer getTSecRefX() {
        return tSecRefX;
    }
}
