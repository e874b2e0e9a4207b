package de.talnolor.hci.model;

/** Base of the result of one service method; {@link HCIServiceMethod#getResultClass()} names the subclass. */
public abstract class HCIServiceResult {
}
