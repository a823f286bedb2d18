/*
 * Holds the shops returned as ApiShopDto items, a separate shop count and an error string, bound
 * by Gson to shops, shopsCount and error.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetSearchResultOutput {
    @SerializedName("shops")
    public ArrayList<ApiShopDto> Shops;

    public ArrayList<ApiShopDto> getShops() {
        return Shops;
    }

    public void setShops(ArrayList<ApiShopDto> shops) {
        Shops = shops;
    }

    /**
     * Read from shopsCount rather than derived from Shops, so it can differ from the list length;
     * it stays zero when the key is missing.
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

    public GetSearchResultOutput() {
    }

    /**
     * Sets all three fields in one call, keeping the list by reference.
     */
    public GetSearchResultOutput(ArrayList<ApiShopDto> _shops, long _shopsCount,
            String _error) {
        this.Shops = _shops;
        this.ShopsCount = _shopsCount;
        this.error = _error;
    }
}
