/*
 * Maps the account keys name, surname, phoneNumber, emailAddress, userName and avatar onto public
 * fields, each with a getter and setter, so Gson can fill or write them. Every field is a String,
 * so any key missing from the JSON leaves null.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's account data, with the picture file name.
 */
public class ApiUserDataDto {
    @SerializedName("name")
    public String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @SerializedName("surname")
    public String Surname;

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    /**
     * Kept as text, so a leading zero survives, as in a number typed like 0500000000.
     */
    @SerializedName("phoneNumber")
    public String PhoneNumber;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    @SerializedName("emailAddress")
    public String EmailAddress;

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    @SerializedName("userName")
    public String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * This is a file name, not a full address; AccountsTest fetches such a name under the server's
     * Files/users/ path.
     */
    @SerializedName("avatar")
    public String Avatar;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    /**
     * Gson uses this constructor before setting the fields.
     */
    public ApiUserDataDto() {
    }
}
