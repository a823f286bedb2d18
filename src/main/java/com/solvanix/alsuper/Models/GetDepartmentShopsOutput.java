/*
 * Holds one department response: its shops as ApiShopDto rows, its categories as ApiCategoryDto
 * rows, a separate shop count and an error string.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Shops of a department with its category tabs. shopsCount comes from its own key, not from the
 * list size.
 */
public class GetDepartmentShopsOutput {
    /**
     * Null when the shops key is absent.
     */
    @SerializedName("shops")
    public ArrayList<ApiShopDto> Shops;

    public ArrayList<ApiShopDto> getShops() {
        return Shops;
    }

    public void setShops(ArrayList<ApiShopDto> shops) {
        Shops = shops;
    }

    @SerializedName("categories")
    public ArrayList<ApiCategoryDto> Categories;

    public ArrayList<ApiCategoryDto> getCategories() {
        return Categories;
    }

    public void setCategories(ArrayList<ApiCategoryDto> categories) {
        Categories = categories;
    }

    /**
     * Nothing in this class ties ShopsCount to Shops.size(), so the two can differ, and a missing
     * key reads as 0 even when the list has rows.
     */
    @SerializedName("shopsCount")
    public long ShopsCount;

    public long getShopsCount() {
        return ShopsCount;
    }

    public void setShopsCount(long shopsCount) {
        ShopsCount = shopsCount;
    }

    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    public GetDepartmentShopsOutput() {
    }
}
