package de.talnolor.hci.model;

/** The result of a TariffSearch: the tariff result. */
public class HCIServiceResult_TariffSearch extends HCIServiceResult {
    private HCITariffResult trfRes;

    public HCITariffResult getTrfRes() {
        return trfRes;
    }
}
