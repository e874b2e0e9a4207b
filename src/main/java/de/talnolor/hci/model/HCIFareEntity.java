package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** A fare entity: its ids and output names. */
public class HCIFareEntity {
    private List<String> id = new ArrayList<>();
    private List<String> on = new ArrayList<>();

    public List<String> getId() {
        return id;
    }

    public List<String> getOn() {
        return on;
    }
}
