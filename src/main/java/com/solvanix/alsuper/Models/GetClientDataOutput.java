package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the client from the "user" key, read with ApiClientDataDto rather than ApiUserDataDto.
 */
public class GetClientDataOutput {
    @SerializedName("user")
    public ApiClientDataDto User;

    public ApiClientDataDto getUser() {
        return User;
    }

    public void setUser(ApiClientDataDto user) {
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

    public GetClientDataOutput() {
    }
}
