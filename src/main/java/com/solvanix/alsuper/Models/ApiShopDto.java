/*
 * Gson-mapped id, name and avatar for one shop. Wishlist_Fragment fills its grid with lists of
 * these from its replies and reads Id to open a shop's details.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A shop in the grids and the wishlist, with its picture file name.
 */
public class ApiShopDto {
    /**
     * Primitive long, which Wishlist_Fragment turns into the shop_id string argument.
     */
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

    @SerializedName("avatar")
    public String Avatar;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public ApiShopDto() {
    }
}
