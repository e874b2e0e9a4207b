package de.talnolor.hci.model;

/** The answer to one service call: its method, error code ("OK" when fine) and result. */
public class HCIServiceResultFrame {
    private HCIServiceMethod meth;
    private String err;
    private String errTxt;
    private HCIServiceResult res;

    public String getErr() {
        return err;
    }

    public String getErrTxt() {
        return errTxt;
    }

    public HCIServiceResult getRes() {
        return res;
    }
}
