package de.talnolor.hci.model;

/** What a tariff reference names: a fare set (FS), a fare (F) or a ticket (T). */
public enum HCITariffRefType {
    FS, F, T
}
