package de.talnolor.hci.model;

/** TariffSearch: the fares from dep to arr at a travel date (yyyyMMdd) and time (HHmmss), optionally within a tariff context. */
public class HCIServiceRequest_TariffSearch extends HCIServiceRequest {
    private HCILocation dep;
    private HCILocation arr;
    private String travelDate;
    private String travelTime;
    private String trfCtx;

    public void setDep(HCILocation dep) {
        this.dep = dep;
    }

    public void setArr(HCILocation arr) {
        this.arr = arr;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    public void setTrfCtx(String trfCtx) {
        this.trfCtx = trfCtx;
    }
}
