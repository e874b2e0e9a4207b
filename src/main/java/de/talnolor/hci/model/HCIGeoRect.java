package de.talnolor.hci.model;

/** A map rectangle: its lower-left and upper-right corners. */
public class HCIGeoRect {
    private HCICoord llCrd;
    private HCICoord urCrd;

    public HCICoord getLlCrd() {
        return llCrd;
    }

    public HCICoord getUrCrd() {
        return urCrd;
    }
}
