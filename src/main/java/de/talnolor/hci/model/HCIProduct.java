package de.talnolor.hci.model;

/** The product of a trip: its line name and product class bit. */
public class HCIProduct {
    private String name;
    private Integer cls;

    public String getName() {
        return name;
    }

    public Integer getCls() {
        return cls;
    }
}
