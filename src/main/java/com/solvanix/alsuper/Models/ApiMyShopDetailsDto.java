/*
 * Gson-mapped record of the owner's own shop: text fields for display, coordinates as strings and
 * two long counters. Every field is public and also has a getter and setter, and Gson fills them
 * by their @SerializedName keys.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The owner's shop with its seen and favourite counts. latitude and longitude are strings.
 */
public class ApiMyShopDetailsDto {
    @SerializedName("name")
    public String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @SerializedName("description")
    public String Description;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    @SerializedName("mobile")
    public String Mobile;

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    @SerializedName("regionName")
    public String RegionName;

    public String getRegionName() {
        return RegionName;
    }

    public void setRegionName(String regionName) {
        RegionName = regionName;
    }

    @SerializedName("address")
    public String Address;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    @SerializedName("avatar")
    public String Avatar;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    /**
     * Held as text, exactly as the server sends it; turning it into a number is left to the code
     * that reads it.
     */
    @SerializedName("latitude")
    public String Latitude;

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    @SerializedName("longitude")
    public String Longitude;

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    /**
     * Primitive long counters, so an absent seenCount or favoriteCount key leaves 0 rather than
     * null.
     */
    @SerializedName("seenCount")
    public long SeenCount;

    public long getSeenCount() {
        return SeenCount;
    }

    public void setSeenCount(long seenCount) {
        SeenCount = seenCount;
    }

    @SerializedName("favoriteCount")
    public long FavoriteCount;

    public long getFavoriteCount() {
        return FavoriteCount;
    }

    public void setFavoriteCount(long favoriteCount) {
        FavoriteCount = favoriteCount;
    }

    /**
     * No-argument constructor used by Gson: all strings start null and both counts start at 0.
     */
    public ApiMyShopDetailsDto() {
    }
}
