/*
 * Fields are public with matching getters and setters, and each is read from the JSON key in its
 * @SerializedName.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A product in the owner's grid, with its orders count.
 */
public class ApiMyShopProductDto {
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

    /**
     * Boxed Double, so an absent price stays null. The primitive Id and OrdersCount default to 0
     * instead.
     */
    @SerializedName("price")
    public Double Price;

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        Price = price;
    }

    @SerializedName("ordersCount")
    public long OrdersCount;

    public long getOrdersCount() {
        return OrdersCount;
    }

    public void setOrdersCount(long ordersCount) {
        OrdersCount = ordersCount;
    }

    @SerializedName("avatar")
    public String Avatar;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public ApiMyShopProductDto() {
    }
}
