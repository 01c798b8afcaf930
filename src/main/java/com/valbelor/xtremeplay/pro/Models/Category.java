/*
 * Holds one category record with an id, name, parent id and type, read and replaced through plain
 * getters and setters. Each constructor fills only the fields it takes, so the rest keep Java
 * defaults: null for name or type and 0 for parent_id.
 */
package com.valbelor.xtremeplay.pro.Models;

public class Category {

    private int category_id;
    private String category_name;
    private int parent_id;
    private String type;

    /**
     * Leaves category_name null and parent_id 0.
     */
    public Category(int category_id, String type) {

        this.category_id = category_id;
        this.type = type;
    }

    /**
     * Leaves type null.
     */
    public Category(int category_id, String category_name, int parent_id) {

        this.category_id = category_id;
        this.category_name = category_name;
        this.parent_id = parent_id;
    }

    public Category(int category_id, String category_name, int parent_id, String type) {

        this.category_id = category_id;
        this.category_name = category_name;
        this.parent_id = parent_id;
        this.type = type;
    }

    public int getCategory_id() {

        return category_id;
    }

    public String getCategory_name() {

        return category_name;
    }

    public int getParent_id() {

        return parent_id;
    }

    public String getType() {

        return type;
    }

    public void setCategory_id(int category_id) {

        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {

        this.category_name = category_name;
    }

    public void setParent_id(int parent_id) {

        this.parent_id = parent_id;
    }

    public void setType(String type) {

        this.type = type;
    }
}
