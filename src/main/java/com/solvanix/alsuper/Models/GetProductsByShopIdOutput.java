/*
 * Carries a list of ApiShopProductDto products, a product count and an error string, filled by
 * Gson from products, productsCount and error. Its product type is the one GetShopDetailsOutput
 * uses, while the my-shop classes use ApiMyShopProductDto.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetProductsByShopIdOutput {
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
     * Stays zero when the key is absent, which looks the same as a real count of zero.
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

    public GetProductsByShopIdOutput() {

    }

    /**
     * Sets every field in one call; the list is stored as passed, not copied.
     */
    public GetProductsByShopIdOutput(
            ArrayList<ApiShopProductDto> _products,
            long _productsCount,
            String _error) {
        Products = _products;
        ProductsCount = _productsCount;
        error = _error;
    }
}
