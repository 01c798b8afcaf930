/*
 * A mutable model of one category, with an id, a name, a parent id and a type string. The three
 * constructors fill different subsets of these fields. Any field a constructor skips keeps its
 * default, which is null for strings and 0 for ints. Setters let each field be changed afterwards.
 */
package com.valbelor.xtremeplay.prp.Models;

public class Category {
    private int category_id;
    private String category_name;
    private int parent_id;

    private String type;

    /**
     * Only the id and type are set here, so the name stays null and the parent id stays 0.
     */
    public Category(int category_id, String type) {
        this.category_id = category_id;
        this.type = type;
    }

    /**
     * The type is left null here, so callers that read getType must handle null.
     */
    public Category(int mCategory_id, String mCategory_name, int mParent_id) {
        this.category_id = mCategory_id;
        this.category_name = mCategory_name;
        this.parent_id = mParent_id;
    }

    public Category(int mCategory_id, String mCategory_name, int mParent_id, String mType) {
        this.category_id = mCategory_id;
        this.category_name = mCategory_name;
        this.parent_id = mParent_id;
        this.type = mType;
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
