/*
 * Holds a shop's data together with lists of cities, regions, departments and categories, all
 * typed as ApiSpinnerDto, plus an error string, as Gson reads them from the keys named in the
 * annotations. It declares no constructor, so each field starts as null until Gson or a setter
 * fills it.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetShopAccountOutput {
    /**
     * Uses ApiShopDataDto, the same shop type that GetShopDataOutput carries.
     */
    @SerializedName("shop")
    public ApiShopDataDto Shop;

    public ApiShopDataDto getShop() {
        return Shop;
    }

    public void setShop(ApiShopDataDto shop) {
        Shop = shop;
    }

    /**
     * The four lists share ApiSpinnerDto, unlike GetShopDataOutput, where departments, categories,
     * cities and regions each have their own type.
     */
    @SerializedName("cities")
    public ArrayList<ApiSpinnerDto> Cities;

    public ArrayList<ApiSpinnerDto> getCities() {
        return Cities;
    }

    public void setCities(ArrayList<ApiSpinnerDto> cities) {
        Cities = cities;
    }

    @SerializedName("regions")
    public ArrayList<ApiSpinnerDto> Regions;

    public ArrayList<ApiSpinnerDto> getRegions() {
        return Regions;
    }

    public void setRegions(ArrayList<ApiSpinnerDto> regions) {
        Regions = regions;
    }

    @SerializedName("departments")
    public ArrayList<ApiSpinnerDto> Departments;

    public ArrayList<ApiSpinnerDto> getDepartments() {
        return Departments;
    }

    public void setDepartments(ArrayList<ApiSpinnerDto> departments) {
        Departments = departments;
    }

    @SerializedName("categories")
    public ArrayList<ApiSpinnerDto> Categories;

    public ArrayList<ApiSpinnerDto> getCategories() {
        return Categories;
    }

    public void setCategories(ArrayList<ApiSpinnerDto> categories) {
        Categories = categories;
    }

    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }
}
