/*
 * Holds one film entry. All six values are set once in the constructor and read through getters,
 * with no setters.
 */
package com.valbelor.xtremeplay.prp.Models;

/**
 * A film of get_vod_streams. The rating and the added time (Unix seconds) are kept as strings.
 */
public class Movie {
    private String name;
    private int stream_id;
    private String stream_icon;
    private String container_extension;
    /**
     * AppUtils.parseRating turns this into a float, and an empty or malformed rating becomes 0.
     */
    private String rating;
    /**
     * AppUtils.normalizeDate multiplies this by 1000 and shows it as "dd/MM/yyyy". Text that is
     * not a number gives the fallback.
     */
    private String added;

    public Movie(String name, int stream_id, String stream_icon, String container_extension,
                 String rating, String added) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.container_extension = container_extension;
        this.rating = rating;
        this.added = added;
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

    public String getContainer_extension() {
        return container_extension;
    }

    public String getRating() {
        return rating;
    }

    public String getAdded() {
        return added;
    }
}
