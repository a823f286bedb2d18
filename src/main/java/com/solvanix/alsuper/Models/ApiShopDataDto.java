/*
 * Gson-mapped shop form. It holds paired ...Ar and ...En text fields for name, description and
 * address, and a mobile number. It also holds a map address with string coordinates, ids for city,
 * region and department, the categories in two forms, and an avatar string. Every field is public
 * with a getter and setter, and each is read from or written under the JSON key in its
 * @SerializedName.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A shop as its owner edits it. latitude and longitude are kept as strings; categories2 is the
 * categories list already turned into a JSON string.
 */
public class ApiShopDataDto {
    @SerializedName("nameAr")
    public String NameAr;

    public String getNameAr() {
        return NameAr;
    }

    public void setNameAr(String nameAr) {
        NameAr = nameAr;
    }

    @SerializedName("nameEn")
    public String NameEn;

    public String getNameEn() {
        return NameEn;
    }

    public void setNameEn(String nameEn) {
        NameEn = nameEn;
    }

    @SerializedName("descriptionAr")
    public String DescriptionAr;

    public String getDescriptionAr() {
        return DescriptionAr;
    }

    public void setDescriptionAr(String descriptionAr) {
        DescriptionAr = descriptionAr;
    }

    @SerializedName("descriptionEn")
    public String DescriptionEn;

    public String getDescriptionEn() {
        return DescriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        DescriptionEn = descriptionEn;
    }

    @SerializedName("addressAr")
    public String AddressAr;

    public String getAddressAr() {
        return AddressAr;
    }

    public void setAddressAr(String addressAr) {
        AddressAr = addressAr;
    }

    @SerializedName("addressEn")
    public String AddressEn;

    public String getAddressEn() {
        return AddressEn;
    }

    public void setAddressEn(String addressEn) {
        AddressEn = addressEn;
    }

    @SerializedName("mobile")
    public String Mobile;

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * Free text held apart from Latitude and Longitude; nothing here derives one from the others.
     */
    @SerializedName("addressOnMap")
    public String AddressOnMap;

    public String getAddressOnMap() {
        return AddressOnMap;
    }

    public void setAddressOnMap(String addressOnMap) {
        AddressOnMap = addressOnMap;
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
     * City, region and department ids are primitive longs. A form sent without one carries 0
     * rather than leaving the key out.
     */
    @SerializedName("cityId")
    public long CityId;

    public long getCityId() {
        return CityId;
    }

    public void setCityId(long cityId) {
        CityId = cityId;
    }

    @SerializedName("regionId")
    public long RegionId;

    public long getRegionId() {
        return RegionId;
    }

    public void setRegionId(long regionId) {
        RegionId = regionId;
    }

    @SerializedName("departmentId")
    public long DepartmentId;

    public long getDepartmentId() {
        return DepartmentId;
    }

    public void setDepartmentId(long departmentId) {
        DepartmentId = departmentId;
    }

    /**
     * Gson maps the categories array into ApiSelectedCategoryDto objects, each with its selected
     * flag. When the key is absent the list is null.
     */
    @SerializedName("categories")
    public ArrayList<ApiSelectedCategoryDto> Categories;

    public ArrayList<ApiSelectedCategoryDto> getCategories() {
        return Categories;
    }

    public void setCategories(ArrayList<ApiSelectedCategoryDto> categories) {
        Categories = categories;
    }

    /**
     * Set independently of Categories; nothing in this class copies one into the other.
     */
    @SerializedName("categories2")
    public String Categories2;

    public String getCategories2() {
        return Categories2;
    }

    public void setCategories2(String categories2) {
        Categories2 = categories2;
    }

    /**
     * Only a string. Whether it holds a file name or image text depends on the code that sets it.
     */
    @SerializedName("avatar")
    public String Avatar;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    /**
     * Gson's no-argument constructor, which leaves the strings and lists null and the ids 0.
     */
    public ApiShopDataDto() {
    }
}
