package com.valbelor.xtremeplay.prp.Models;

/**
 * One programme of the XMLTV guide. start and stop are in UTC as "yyyy-MM-dd HH:mm:ss", the
 * form the server's own EPG replies use, so AppUtils.formatTime reads both alike.
 */
public class Programme {
    private String channel;
    private String start;
    private String stop;
    private String title;

    public Programme(String channel, String start, String stop, String title) {
        this.channel = channel;
        this.start = start;
        this.stop = stop;
        this.title = title;
    }

    // The XMLTV id of the channel it belongs to.
    public String getChannel() {
        return channel;
    }

    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public String getTitle() {
        return title;
    }
}
