/*
 * Wraps the details of a single product and an error message, mapped by Gson from the keys product
 * and error.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

public class GetProductDetailsOutput {
    @SerializedName("product")
    public ApiProductDetailsDto Product;

    public ApiProductDetailsDto getProduct() {
        return Product;
    }

    public void setProduct(ApiProductDetailsDto Product) {
        this.Product = Product;
    }

    /**
     * Gson leaves this null when the reply has no error key, so a null value means no error text
     * was sent.
     */
    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    /**
     * No-argument constructor available for deserialization.
     */
    public GetProductDetailsOutput() {

    }

    public GetProductDetailsOutput(
            ApiProductDetailsDto _product,
            long _productsCount,
            String _error) {
        Product = _product;
        error = _error;
    }
}
