/*
 * Holds one bookable product of a booking object group, with getters only; nothing here changes
 * it. Its index fields only mean something against the fare entities of the same booking data, so
 * a product must be read together with that data.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** A bookable product; the indices refer to the fare entities of the booking data. Validity date [yy]yyMMdd, time dHHmmss. */
public class HCIBookingProduct {
    private String code;
    private String name;
    private Integer fromX;
    private Integer destX;
    private Integer extraCommentX;
    /**
     * Kept as raw text in the formats the class comment gives; nothing here parses it.
     */
    private String validDate;
    private String validTime;
    private String label;
    /**
     * Unlike the product list of a booking object group, this list has no initial value, so it is
     * null where the data leaves it out.
     */
    private List<Integer> idxL;
    private Integer startX;
    private Integer endX;
    private HCITariffPrice price;
    /**
     * A primitive, so it reads false where the data leaves it out, while the boxed Integer fields
     * read null.
     */
    private boolean isMain;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Integer getFromX() {
        return fromX;
    }

    public Integer getDestX() {
        return destX;
    }

    public Integer getExtraCommentX() {
        return extraCommentX;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getValidTime() {
        return validTime;
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getIdxL() {
        return idxL;
    }

    public Integer getStartX() {
        return startX;
    }

    public Integer getEndX() {
        return endX;
    }

    public HCITariffPrice getPrice() {
        return price;
    }

    public boolean isMain() {
        return isMain;
    }
}
