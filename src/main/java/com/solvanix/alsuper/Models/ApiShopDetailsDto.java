/*
 * Gson-mapped shop for buyers: id, display texts, avatar, string coordinates, and whether the shop
 * is already in the user's wishlist. Public fields with getters and setters are filled from the
 * keys named in @SerializedName.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A shop as buyers see it. latitude and longitude are strings; the callers put "0" in place of a
 * null or empty one.
 */
public class ApiShopDetailsDto {
    /**
     * Primitive long, so a missing id key reads as 0.
     */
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

    /**
     * A plain string from the server; nothing in this class builds an address or URL from it.
     */
    @SerializedName("avatar")
    public String Avatar;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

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
     * Primitive boolean, so a reply without addedToWishlist reads as false, the same as a shop not
     * yet saved.
     */
    @SerializedName("addedToWishlist")
    public boolean AddedToWishlist;

    public boolean getAddedToWishlist() {
        return AddedToWishlist;
    }

    public void setAddedToWishlist(boolean addedToWishlist) {
        AddedToWishlist = addedToWishlist;
    }

    /**
     * Gson's no-argument constructor: strings start null, Id at 0 and AddedToWishlist false.
     */
    public ApiShopDetailsDto() {
    }
}
