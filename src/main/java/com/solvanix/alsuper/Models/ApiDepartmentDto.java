/*
 * Gson-mapped department record, which can also be built in code through the two-argument
 * constructor.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A department with its picture file name.
 */
public class ApiDepartmentDto {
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

    @SerializedName("avatar")
    public String Avatar;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public ApiDepartmentDto() {
    }

    /**
     * Sets only Id and Name. Avatar stays null, so code drawing the picture must handle a
     * department made this way.
     */
    public ApiDepartmentDto(long _id, String _name) {
        this.Id = _id;
        this.Name = _name;
    }
}
