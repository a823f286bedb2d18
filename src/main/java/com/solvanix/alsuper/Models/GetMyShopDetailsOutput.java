/*
 * Carries one shop's details together with a list of its products, a product count and an error
 * string, each filled by Gson from the JSON key named in its annotation. The fields are private,
 * so callers go through the getters and setters, while Gson writes the fields directly by
 * reflection.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetMyShopDetailsOutput {
    @SerializedName("shop")
    private ApiMyShopDetailsDto Shop;

    public ApiMyShopDetailsDto getShop() {
        return Shop;
    }

    public void setShop(ApiMyShopDetailsDto shop) {
        Shop = shop;
    }

    @SerializedName("products")
    private ArrayList<ApiMyShopProductDto> Products;

    public ArrayList<ApiMyShopProductDto> getProducts() {
        return Products;
    }

    public void setProducts(
            ArrayList<ApiMyShopProductDto> products) {
        Products = products;
    }

    /**
     * Read from its own key rather than taken from the list's size, so it can differ from the
     * number of products in this reply; a missing key leaves it at zero.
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
     * Empty constructor that Gson can use when it builds the object from JSON.
     */
    public GetMyShopDetailsOutput() {

    }

    public GetMyShopDetailsOutput(
            ApiMyShopDetailsDto _shop,
            ArrayList<ApiMyShopProductDto> _products,
            long _productsCount,
            String _error) {
        Shop = _shop;
        Products = _products;
        ProductsCount = _productsCount;
        error = _error;
    }
}
