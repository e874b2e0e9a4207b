package de.talnolor.hci.model;

/** A result's use of a map layer: the layer (index into the common map layers), shown, selectable. */
public class HCIMapLayerExt {
    private int mapLayX = -1;
    private boolean show;
    private boolean selectable;

    public int getMapLayX() {
        return mapLayX;
    }

    public boolean getShow() {
        return show;
    }

    public boolean getSelectable() {
        return selectable;
    }
}
