/*
 * Carries a shop's data with its departments, selected categories, cities and regions, each list
 * typed by its own DTO, plus an error string, all bound by Gson to the keys in the annotations.
 * Every field is public, so code can also read and write them without the getters and setters.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetShopDataOutput {
    @SerializedName("shop")
    public ApiShopDataDto Shop;
    public ApiShopDataDto getShop() {
        return Shop;
    }

    public void setShop(ApiShopDataDto shop) {
        Shop = shop;
    }

    @SerializedName("departments")
    public ArrayList<ApiDepartmentDto> Departments;

    public ArrayList<ApiDepartmentDto> getDepartments() {
        return Departments;
    }

    public void setDepartments(
            ArrayList<ApiDepartmentDto> departments) {
        Departments = departments;
    }

    /**
     * Holds ApiSelectedCategoryDto items, the only list in this class with that type.
     */
    @SerializedName("categories")
    public ArrayList<ApiSelectedCategoryDto> Categories;

    public ArrayList<ApiSelectedCategoryDto> getCategories() {
        return Categories;
    }

    public void setCategories(
            ArrayList<ApiSelectedCategoryDto> categories) {
        Categories = categories;
    }

    /**
     * Cities and regions use ApiCityDto and ApiRegionDto; the region type matches the one in
     * GetSearchOutput and GetRegionsByCityIdOutput.
     */
    @SerializedName("cities")
    public ArrayList<ApiCityDto> Cities;

    public ArrayList<ApiCityDto> getCities() {
        return Cities;
    }

    public void setCities(ArrayList<ApiCityDto> cities) {
        Cities = cities;
    }

    @SerializedName("regions")
    public ArrayList<ApiRegionDto> Regions;

    public ArrayList<ApiRegionDto> getRegions() {
        return Regions;
    }

    public void setRegions(
            ArrayList<ApiRegionDto> regions) {
        Regions = regions;
    }

    /**
     * Left null by Gson when the reply carries no error key.
     */
    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }
}
