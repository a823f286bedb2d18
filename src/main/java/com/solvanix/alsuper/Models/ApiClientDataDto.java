/*
 * Two string fields that Gson reads from the name and surname keys. Either stays null when its key
 * is absent, so code joining them must check.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The client's name and surname.
 */
public class ApiClientDataDto {
    @SerializedName("name")
    public String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @SerializedName("surname")
    public String Surname;

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    public ApiClientDataDto() {
    }
}
