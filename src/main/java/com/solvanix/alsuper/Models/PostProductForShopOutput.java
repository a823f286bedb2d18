/*
 * Holds the id of a product and an error string, mapped by Gson from productId and error.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

public class PostProductForShopOutput {
    /**
     * A primitive long, so a reply without productId gives zero rather than null.
     */
    @SerializedName("productId")
    public long ProductId;

    public long getProductId() {
        return ProductId;
    }

    public void setProductId(long productId) {
        ProductId = productId;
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
