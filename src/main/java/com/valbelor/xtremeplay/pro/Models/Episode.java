/*
 * Holds one episode as six strings set once by the constructor and exposed only through getters,
 * so an instance does not change after creation.
 */
package com.valbelor.xtremeplay.pro.Models;

public class Episode {

    private String id;
    private String title;
    private String container_extension;
    private String image;
    /**
     * duration and releasedate are kept as the strings given; nothing here parses or formats them.
     */
    private String duration;
    private String releasedate;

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
