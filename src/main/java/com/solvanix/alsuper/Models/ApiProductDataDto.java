/*
 * Gson-mapped editable product: names and descriptions in ...Ar and ...En pairs, a price, a
 * category id, and the pictures in two forms. Avatars holds ApiProductAttachmentDto objects and
 * Avatars2 holds a string. Nothing in this class copies one into the other, so whoever sets them
 * must keep them in step.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A product as the owner edits it. avatars2 is the pictures list already turned into a JSON string.
 */
public class ApiProductDataDto {
    @SerializedName("id")
    public long Id;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    @SerializedName("nameAr")
    public String NameAr;

    public String getNameAr() {
        return NameAr;
    }

    public void setNameAr(String nameAr) {
        NameAr = nameAr;
    }

    @SerializedName("nameEn")
    public String NameEn;

    public String getNameEn() {
        return NameEn;
    }

    public void setNameEn(String nameEn) {
        NameEn = nameEn;
    }

    @SerializedName("descriptionAr")
    public String DescriptionAr;

    public String getDescriptionAr() {
        return DescriptionAr;
    }

    public void setDescriptionAr(String descriptionAr) {
        DescriptionAr = descriptionAr;
    }

    @SerializedName("descriptionEn")
    public String DescriptionEn;

    public String getDescriptionEn() {
        return DescriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        DescriptionEn = descriptionEn;
    }

    /**
     * Primitive double, unlike the Double price in the other product records, so an absent price
     * reads as 0.0 and can never be null.
     */
    @SerializedName("price")
    public double Price;

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    /**
     * Primitive long, so an absent categoryId reads as 0.
     */
    @SerializedName("categoryId")
    public long CategoryId;

    public long getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(long categoryId) {
        CategoryId = categoryId;
    }

    /**
     * Gson builds these ApiProductAttachmentDto objects from the avatars array. A missing key
     * leaves the list null, not empty.
     */
    @SerializedName("avatars")
    public ArrayList<ApiProductAttachmentDto> Avatars;

    public ArrayList<ApiProductAttachmentDto> getAvatars() {
        return Avatars;
    }

    public void setAvatars(ArrayList<ApiProductAttachmentDto> avatars) {
        Avatars = avatars;
    }

    @SerializedName("avatars2")
    public String Avatars2;

    public String getAvatars2() {
        return Avatars2;
    }

    public void setAvatars2(String avatars2) {
        Avatars2 = avatars2;
    }

    public ApiProductDataDto() {
    }
}
