package de.talnolor.hci.model;

/** The answer to one service call: its method, error code ("OK" when fine) and result. */
public class HCIServiceResultFrame {
    private HCIServiceMethod meth;
    private String err;
    private String errTxt;
    private HCIServiceResult res;

    public HCIServiceMethod getMeth() {
        return meth;
    }

    public void setMeth(HCIServiceMethod meth) {
        this.meth = meth;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getErrTxt() {
        return errTxt;
    }

    public void setErrTxt(String errTxt) {
        this.errTxt = errTxt;
    }

    public HCIServiceResult getRes() {
        return res;
    }

    public void setRes(HCIServiceResult res) {
        this.res = res;
    }
}
