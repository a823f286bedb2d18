/*
 * Holds a single user rating and an error string, mapped by Gson from the keys userRating and
 * error.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

public class ManageUserRatingOutput {
    @SerializedName("userRating")
    public ApiUserRatingDto UserRating;

    public ApiUserRatingDto getUserRating() {
        return UserRating;
    }

    public void setUserRating(ApiUserRatingDto userRating) {
        UserRating = userRating;
    }

    /**
     * Stays null when the key is absent, so callers can test it for null to learn whether error
     * text came back.
     */
    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }
}
