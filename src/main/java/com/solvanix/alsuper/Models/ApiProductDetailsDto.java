/*
 * Public fields with getters and setters, filled by Gson from the keys in their @SerializedName.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Product details shown to buyers and owners. photos holds picture file names.
 */
public class ApiProductDetailsDto {
    @SerializedName("name")
    public String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @SerializedName("description")
    public String Description;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Boxed Double, so a null or missing price reaches the caller as null.
     */
    @SerializedName("price")
    public Double Price;

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        Price = price;
    }

    /**
     * Primitive long, so an absent ordersCount reads as 0.
     */
    @SerializedName("ordersCount")
    public long OrdersCount;

    public long getOrdersCount() {
        return OrdersCount;
    }

    public void setOrdersCount(long ordersCount) {
        OrdersCount = ordersCount;
    }

    /**
     * A missing photos key leaves this null rather than empty, so code iterating it must check
     * first.
     */
    @SerializedName("photos")
    public ArrayList<String> Photos;

    public ArrayList<String> getPhotos() {
        return Photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        Photos = photos;
    }

    public ApiProductDetailsDto() {
    }
}
