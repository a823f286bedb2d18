/*
 * Wraps one user's account data and an error message, which Gson reads from the keys user and
 * error.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

public class GetUserAccountOutput {
    /**
     * Null when the reply has no user key.
     */
    @SerializedName("user")
    public ApiUserDataDto User;
    public ApiUserDataDto getUser() {
        return User;
    }

    public void setUser(ApiUserDataDto user) {
        User = user;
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
