/*
 * Holds one live stream entry. The values are set only by the constructors and are read through
 * getters, with no setters.
 */
package com.valbelor.xtremeplay.prp.Models;

/**
 * A live stream of get_live_streams. The four-argument form (used for saved favourites) leaves
 * tv_archive and tv_archive_duration at 0.
 */
public class Channel {
    private String name;
    private int stream_id;
    private String stream_icon;
    private String epg_channel_id;
    private int tv_archive;
    private int tv_archive_duration;

    public Channel(String name, int stream_id, String stream_icon, String epg_channel_id) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.epg_channel_id = epg_channel_id;
    }

    /**
     * Chains to the four-argument form first, then overwrites the two archive values it left at 0.
     */
    public Channel(String name, int stream_id, String stream_icon, String epg_channel_id,
                   int tv_archive, int tv_archive_duration) {
        this(name, stream_id, stream_icon, epg_channel_id);
        this.tv_archive = tv_archive;
        this.tv_archive_duration = tv_archive_duration;
    }

    public String getName() {
        return name;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }
}
