/*
 * A read-only holder that is filled by reflection. msgL and tariffInfoBoxL start as empty lists,
 * so a group without boxes yields an empty list. caption stays null when it is not given.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** A captioned group of tariff info boxes. */
public class HCITariffInfoBoxGroup {
    private List<HCIMessage> msgL = new ArrayList<>();
    private String caption;
    private List<HCITariffInfoBox> tariffInfoBoxL = new ArrayList<>();

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getCaption() {
        return caption;
    }

    public List<HCITariffInfoBox> getTariffInfoBoxL() {
        return tariffInfoBoxL;
    }
}
