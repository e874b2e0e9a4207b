package de.talnolor.hci.model;

/** An icon, named by its resource. */
public class HCIIcon {
    private String res;

    public String getRes() {
        return res;
    }
}
