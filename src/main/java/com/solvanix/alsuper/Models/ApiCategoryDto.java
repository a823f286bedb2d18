/*
 * Gson-mapped id and name pair. Id is a primitive long, so a missing id key leaves 0.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A category of a department.
 */
public class ApiCategoryDto {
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

    public ApiCategoryDto() {
    }
}
