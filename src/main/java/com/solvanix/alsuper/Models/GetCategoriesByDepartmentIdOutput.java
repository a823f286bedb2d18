/*
 * Wraps one response holding a categories array, read into ApiCategoryDto rows, and an error
 * string that stays null when the error key is absent.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Categories of one department. The list is null when its key is absent.
 */
public class GetCategoriesByDepartmentIdOutput {
    @SerializedName("categories")
    public ArrayList<ApiCategoryDto> Categories;

    public ArrayList<ApiCategoryDto> getCategories() {
        return Categories;
    }

    /**
     * Stores the given list itself, so later changes made through that reference show here too.
     */
    public void setCategories(ArrayList<ApiCategoryDto> categories) {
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

    public GetCategoriesByDepartmentIdOutput() {
    }
}
