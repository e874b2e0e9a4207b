package de.talnolor.hci.model;

/** LocMatch: places whose names match the input. */
public class HCIServiceRequest_LocMatch extends HCIServiceRequest {
    private HCILocationInput input;

    public void setInput(HCILocationInput input) {
        this.input = input;
    }
}
