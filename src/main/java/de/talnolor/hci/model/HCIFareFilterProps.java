package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** The filter values a fare belongs to: reduction cards, traveller types, usages and classes. */
public class HCIFareFilterProps {
    private List<Integer> cardL;
    private List<Integer> typePersL;
    private List<Integer> usageL;
    private List<Integer> classL;

    public List<Integer> getCardL() {
        return cardL;
    }

    public List<Integer> getTypePersL() {
        return typePersL;
    }

    public List<Integer> getUsageL() {
        return usageL;
    }

    public List<Integer> getClassL() {
        return classL;
    }
}
