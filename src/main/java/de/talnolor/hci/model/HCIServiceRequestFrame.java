package de.talnolor.hci.model;

/** One service call of an HCI request: the method and its request. */
public class HCIServiceRequestFrame {
    private HCIServiceMethod meth;
    private HCIServiceRequest req;

    public void setMeth(HCIServiceMethod meth) {
        this.meth = meth;
    }

    public void setReq(HCIServiceRequest req) {
        this.req = req;
    }
}
