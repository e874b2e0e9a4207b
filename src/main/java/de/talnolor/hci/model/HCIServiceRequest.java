package de.talnolor.hci.model;

/**
 * Base of the request of one service method. The model classes are Java beans: Kotlin callers use
 * both their setter calls and property forms.
 */
public abstract class HCIServiceRequest {
}
