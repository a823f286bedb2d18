package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A product in a shop's grid or the product wishlist. price is a Double object, so a missing key
 * leaves null.
 */
public class ApiShopProductDto {
    @SerializedName("id")
    public long Id;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    @SerializedName("name")
    public String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @SerializedName("price")
    public Double Price;

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        Price = price;
    }

    @SerializedName("avatar")
    public String Avatar;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public ApiShopProductDto() {
    }
}
