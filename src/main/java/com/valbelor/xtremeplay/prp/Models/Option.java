package com.valbelor.xtremeplay.prp.Models;

/**
 * One row of the options screen: its title and its icon's drawable id.
 */
public class Option {
    private String name;
    private int image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
