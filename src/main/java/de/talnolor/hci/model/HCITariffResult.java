/*
 * Holds the whole answer of a TariffSearch for reading and, having no setters, is filled by
 * reflection. Fares are reached through fareSetL, then through each set's fares and each fare's
 * tickets, and info boxes point back into fareSetL by index. Only msgL and fareSetL start as empty
 * lists, and every other field starts null.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** A tariff result: fare sets with their fares and tickets, info boxes, variants and booking data. */
public class HCITariffResult {
    private List<HCIMessage> msgL = new ArrayList<>();
    private List<HCIFareSet> fareSetL = new ArrayList<>();
    /**
     * This list is not initialised, unlike msgL and fareSetL, so it can be null, as variantL can,
     * and needs a check before use.
     */
    private List<HCITariffInfoBoxGroup> tariffInfoBoxGroupL;
    private HCITariffPrice totalPrice;
    private HCIExternalContent extCont;
    private HCIExternalContent extContActionBar;
    private HCIExternalContent extContConSum;
    private HCIExternalContent extContOverview;
    private HCIExternalContent extContSticky;
    /**
     * Each variant's trfCtx can be set on a new TariffSearch request through setTrfCtx to search
     * that variant.
     */
    private List<HCITariffVariant> variantL;
    private String addData;
    private HCIBookingData bkgData;
    private String trfCtxRecon;

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public List<HCIFareSet> getFareSetL() {
        return fareSetL;
    }

    public List<HCITariffInfoBoxGroup> getTariffInfoBoxGroupL() {
        return tariffInfoBoxGroupL;
    }

    public HCITariffPrice getTotalPrice() {
        return totalPrice;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }

    public HCIExternalContent getExtContActionBar() {
        return extContActionBar;
    }

    public HCIExternalContent getExtContConSum() {
        return extContConSum;
    }

    public HCIExternalContent getExtContOverview() {
        return extContOverview;
    }

    public HCIExternalContent getExtContSticky() {
        return extContSticky;
    }

    public List<HCITariffVariant> getVariantL() {
        return variantL;
    }

    public String getAddData() {
        return addData;
    }

    public HCIBookingData getBkgData() {
        return bkgData;
    }

    public String getTrfCtxRecon() {
        return trfCtxRecon;
    }
}
