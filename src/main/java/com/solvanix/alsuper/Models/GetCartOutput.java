package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Cart rows returned by GetCart and DeleteFromCart. products is null when its key is absent.
 */
public class GetCartOutput {
    @SerializedName("products")
    public ArrayList<ApiCartDetailsDto> Products;

    public ArrayList<ApiCartDetailsDto> getProducts() {
        return Products;
    }

    public void setProducts(ArrayList<ApiCartDetailsDto> products) {
        Products = products;
    }

    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    public GetCartOutput() {
    }
}
