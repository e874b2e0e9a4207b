package de.talnolor.hci.model;

/** A variant of a tariff search, searched again by its tariff context. */
public class HCITariffVariant {
    private String text;
    private String trfCtx;

    public String getText() {
        return text;
    }

    public String getTrfCtx() {
        return trfCtx;
    }
}
