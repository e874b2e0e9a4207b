package de.talnolor.hci.model;

/** A coordinate in microdegrees: x the longitude, y the latitude. */
public class HCICoord {
    private Integer x;
    private Integer y;

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }
}
