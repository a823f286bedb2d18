/*
 * Maps the rating keys id, value and text for Gson. A missing id or value leaves 0 because both
 * are primitives, while a missing text leaves null.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's rating of the app. An id of 0 means no rating yet.
 */
public class ApiUserRatingDto {
    @SerializedName("id")
    public long Id;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    /**
     * A float, so a fractional rating such as 3.5 is kept.
     */
    @SerializedName("value")
    public float Value;

    public float getValue() {
        return Value;
    }

    public void setValue(float value) {
        Value = value;
    }

    @SerializedName("text")
    public String Text;

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public ApiUserRatingDto() {
    }
}
