/*
 * An immutable model of one episode. Every field, including the id and duration, is a String that
 * is set only in the constructor and read through getters.
 */
package com.valbelor.xtremeplay.prp.Models;

public class Episode {
    private String id;
    private String title;
    private String container_extension;
    private String image;
    private String duration;
    private String releasedate;

    /**
     * Values are stored as given, with no checks. Because all six parameters are Strings, passing
     * them in the wrong order still compiles.
     */
    public Episode(String id, String title, String container_extension, String image, String duration, String releasedate) {
        this.id = id;
        this.title = title;
        this.container_extension = container_extension;
        this.image = image;
        this.duration = duration;
        this.releasedate = releasedate;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public String getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public String getTitle() {
        return title;
    }

}
