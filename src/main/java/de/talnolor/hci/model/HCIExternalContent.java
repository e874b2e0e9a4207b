package de.talnolor.hci.model;

/** Content to show or hand on, such as a shop link. */
public class HCIExternalContent {
    private String text;

    public String getText() {
        return text;
    }
}
