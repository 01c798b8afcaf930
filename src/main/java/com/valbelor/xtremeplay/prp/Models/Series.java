/*
 * An immutable model of a series. It holds a name, a numeric id, a cover, a director and a rating.
 * Each value is set once in the constructor and read through getters.
 */
package com.valbelor.xtremeplay.prp.Models;

public class Series {
    private String name;
    private int series_id;
    private String cover;
    private String director;
    private String rating;

    /**
     * The rating is kept as a String and never parsed, so any format the caller passes is stored
     * unchanged.
     */
    public Series(String name, int series_id, String cover, String director, String rating) {
        this.name = name;
        this.series_id = series_id;
        this.cover = cover;
        this.director = director;
        this.rating = rating;
    }

    public String getCover() {
        return cover;
    }

    public String getDirector() {
        return director;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public int getSeries_id() {
        return series_id;
    }

}
