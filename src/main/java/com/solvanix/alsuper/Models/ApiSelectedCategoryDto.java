/*
 * Gson-mapped id, name and selected flag. Id and Selected are primitives, so absent keys give 0
 * and false.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A shop category with whether the shop has it.
 */
public class ApiSelectedCategoryDto {
    @SerializedName("id")
    public long Id;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    @SerializedName("name")
    public String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Stays false for a category the server sends without this key, so that category counts as not
     * chosen.
     */
    @SerializedName("selected")
    public boolean Selected;

    public boolean getSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public ApiSelectedCategoryDto() {
    }
}
