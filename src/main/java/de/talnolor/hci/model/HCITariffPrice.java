package de.talnolor.hci.model;

/** A price in the smallest unit of its currency (cents), with optional text before and after it. */
public class HCITariffPrice {
    private Integer amount;
    private String prefix;
    private String suffix;
    private String currency;
    private Integer upperBound;

    public Integer getAmount() {
        return amount;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getUpperBound() {
        return upperBound;
    }
}
