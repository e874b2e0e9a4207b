package de.talnolor.hci.model;

import java.util.List;

/** Data that the results of a response share and refer to by index: map layers and icons. */
public class HCICommon {
    private List<HCIMapLayer> mapLayerL;
    private List<HCIIcon> icoL;

    public List<HCIMapLayer> getMapLayerL() {
        return mapLayerL;
    }

    public List<HCIIcon> getIcoL() {
        return icoL;
    }
}
