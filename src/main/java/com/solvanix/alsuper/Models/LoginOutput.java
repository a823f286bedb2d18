package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens and role returned by Login, CheckRefreshAccesToken and the two account-creation calls. Any
 * key missing from the response leaves its field null.
 */
public class LoginOutput {
    @SerializedName("accessToken")
    public String AccessToken;

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    @SerializedName("refreshToken")
    public String RefreshToken;

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    @SerializedName("role")
    public String Role;

    public String getRole() {
        return Role;
    }

    public void setRole(String role) {
        Role = role;
    }

    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    public LoginOutput() {
    }
}
