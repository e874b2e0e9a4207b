package de.talnolor.hci.model;

import java.util.List;

/** The result of a Reconstruction: the rebuilt connection. */
public class HCIServiceResult_Reconstruction extends HCIServiceResult {
    private List<HCIConnection> outConL;

    public List<HCIConnection> getOutConL() {
        return outConL;
    }
}
