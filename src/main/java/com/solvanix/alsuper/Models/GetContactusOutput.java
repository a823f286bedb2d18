/*
 * Gson fills the address, email and phone texts, a map position and an error string from one
 * response. Text fields and error stay null when their keys are absent.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Contact details and the map position. latitude and longitude are primitives, so missing keys
 * leave 0.
 */
public class GetContactusOutput {
    @SerializedName("address")
    public String Address;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    @SerializedName("email")
    public String Email;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    @SerializedName("phone")
    public String Phone;

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    /**
     * A value of 0 can come from a real reading or from an absent key, and nothing in this class
     * tells the two apart.
     */
    @SerializedName("latitude")
    public double Latitude;

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    /**
     * Like Latitude, Longitude reads 0 when the key is missing.
     */
    @SerializedName("longitude")
    public double Longitude;

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * Null unless the response carries an error key.
     */
    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    public GetContactusOutput() {
    }
}
