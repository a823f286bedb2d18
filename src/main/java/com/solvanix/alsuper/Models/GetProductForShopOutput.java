/*
 * Bundles one product's data with the lists of colors, sizes and categories, all of the same
 * ApiSpinnerDto type, plus an error string, as read by Gson from the keys in the annotations. The
 * class declares no constructor, so Java supplies the empty one, and every field starts as null
 * until Gson or a setter fills it.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetProductForShopOutput {
    @SerializedName("product")
    public ApiProductDataDto Product;

    public ApiProductDataDto getProduct() {
        return Product;
    }

    public void setProduct(ApiProductDataDto product) {
        Product = product;
    }

    /**
     * Colors, sizes and categories share ApiSpinnerDto, so code written for one of these lists
     * takes the other two unchanged.
     */
    @SerializedName("colors")
    public ArrayList<ApiSpinnerDto> Colors;

    public ArrayList<ApiSpinnerDto> getColors() {
        return Colors;
    }

    public void setColors(ArrayList<ApiSpinnerDto> colors) {
        Colors = colors;
    }

    @SerializedName("sizes")
    public ArrayList<ApiSpinnerDto> Sizes;

    public ArrayList<ApiSpinnerDto> getSizes() {
        return Sizes;
    }

    public void setSizes(ArrayList<ApiSpinnerDto> sizes) {
        Sizes = sizes;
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
