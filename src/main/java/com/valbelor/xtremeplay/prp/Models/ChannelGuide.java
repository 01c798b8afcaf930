package com.valbelor.xtremeplay.prp.Models;

/**
 * A channel of the XMLTV guide: its id, which programmes refer to, and one display name.
 */
public class ChannelGuide {
    private String id;
    private String name;

    public ChannelGuide(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
