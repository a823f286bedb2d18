/*
 * Gson-mapped id and name pair that can also be built directly through the two-argument
 * constructor.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A region of a city.
 */
public class ApiRegionDto {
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

    public ApiRegionDto() {
    }

    /**
     * Sets both fields at once, so code can create a region without going through Gson; for
     * example, new ApiRegionDto(3, name) gives Id 3.
     */
    public ApiRegionDto(long _id, String _name) {
        this.Id = _id;
        this.Name = _name;
    }
}
