package de.talnolor.hci.model;

/** A message attached to a tariff element. */
public class HCIMessage {
    private String txtN;

    public String getTxtN() {
        return txtN;
    }
}
