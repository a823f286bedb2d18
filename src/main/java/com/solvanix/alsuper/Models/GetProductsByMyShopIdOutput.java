/*
 * Holds a list of products as ApiMyShopProductDto items, a separate product count and an error
 * string, each bound by Gson to the key in its annotation. Unlike GetMyShopDetailsOutput, it
 * carries no shop object, only the product list and the count.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetProductsByMyShopIdOutput {
    @SerializedName("products")
    private ArrayList<ApiMyShopProductDto> Products;

    public ArrayList<ApiMyShopProductDto> getProducts() {
        return Products;
    }

    public void setProducts(ArrayList<ApiMyShopProductDto> products) {
        Products = products;
    }

    /**
     * A long read from productsCount and not computed from the list; if the key is absent, it
     * stays zero.
     */
    @SerializedName("productsCount")
    private long ProductsCount;

    public long getProductsCount() {
        return ProductsCount;
    }

    public void setProductsCount(long productsCount) {
        ProductsCount = productsCount;
    }

    @SerializedName("error")
    private String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    /**
     * Empty constructor for Gson; the three-argument one below sets all fields at once.
     */
    public GetProductsByMyShopIdOutput() {}

    public GetProductsByMyShopIdOutput(
            ArrayList<ApiMyShopProductDto> _products, long _productsCount,
            String _error) {
        Products = _products;
        ProductsCount = _productsCount;
        error = _error;
    }
}
