/*
 * Gson-mapped cart line. Each field is filled from the JSON key named in its @SerializedName, and
 * the public fields and their getter and setter pairs reach the same values.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One cart row. colorName must be "" or a string Color.parseColor accepts; quantity caps the
 * count.
 */
public class ApiCartDetailsDto {
    @SerializedName("productId")
    public long ProductId;

    public long getProductId() {
        return ProductId;
    }

    public void setProductId(long productId) {
        ProductId = productId;
    }

    @SerializedName("productName")
    public String ProductName;

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    @SerializedName("colorName")
    public String ColorName;

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String colorName) {
        ColorName = colorName;
    }

    @SerializedName("sizeName")
    public String SizeName;

    public String getSizeName() {
        return SizeName;
    }

    public void setSizeName(String sizeName) {
        SizeName = sizeName;
    }

    /**
     * Primitive int, so a reply without the count key reads as 0.
     */
    @SerializedName("count")
    public int Count;

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    /**
     * Boxed Double, so a missing or null price stays null rather than 0.0, and unboxing it would
     * throw.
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
     * Also primitive, so an absent quantity reads as 0.
     */
    @SerializedName("quantity")
    public int Quantity;

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    @SerializedName("productAvatar")
    public String ProductAvatar;

    public String getProductAvatar() {
        return ProductAvatar;
    }

    public void setProductAvatar(String productAvatar) {
        ProductAvatar = productAvatar;
    }

    /**
     * No-argument constructor that Gson can use to create the object before setting fields.
     */
    public ApiCartDetailsDto() {
    }
}
