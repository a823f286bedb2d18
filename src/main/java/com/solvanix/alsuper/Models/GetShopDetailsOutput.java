/*
 * Holds a shop's details as ApiShopDetailsDto, with its ApiShopProductDto product list, a product
 * count and an error string, each read by Gson from the key in its annotation. It mirrors
 * GetMyShopDetailsOutput field for field but uses ApiShopDetailsDto and ApiShopProductDto in place
 * of that class's ApiMyShopDetailsDto and ApiMyShopProductDto.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetShopDetailsOutput {
    @SerializedName("shop")
    private ApiShopDetailsDto Shop;

    public ApiShopDetailsDto getShop() {
        return Shop;
    }

    public void setShop(ApiShopDetailsDto shop) {
        Shop = shop;
    }

    @SerializedName("products")
    private ArrayList<ApiShopProductDto> Products;

    public ArrayList<ApiShopProductDto> getProducts() {
        return Products;
    }

    public void setProducts(
            ArrayList<ApiShopProductDto> products) {
        Products = products;
    }

    /**
     * Not tied to the list size; a missing productsCount key leaves it at zero.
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

    public GetShopDetailsOutput() {

    }

    /**
     * Fills all four fields at once; the product list is kept by reference, not copied.
     */
    public GetShopDetailsOutput(
            ApiShopDetailsDto _shop,
            ArrayList<ApiShopProductDto> _products,
            long _productsCount,
            String _error) {
        Shop = _shop;
        Products = _products;
        ProductsCount = _productsCount;
        error = _error;
    }
}
