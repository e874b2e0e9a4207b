package de.talnolor.hci.model;

/** A reference into a tariff result: a fare set, a fare in it or a ticket of that fare. */
public class HCITariffRef {
    private HCITariffRefType type;
    private Integer fareSetX;
    private Integer fareX;
    private Integer ticketX;

    public HCITariffRefType getType() {
        return type;
    }

    public Integer getFareSetX() {
        return fareSetX;
    }

    public Integer getFareX() {
        return fareX;
    }

    public Integer getTicketX() {
        return ticketX;
    }
}
