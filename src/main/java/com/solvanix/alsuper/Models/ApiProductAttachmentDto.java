/*
 * Gson-mapped picture record that travels in both directions. Each field maps to the JSON key in
 * its @SerializedName. IsDefault and IsDeleted are primitive booleans, so absent keys read as
 * false, and Order reads as 0.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One product picture. attachmentName carries the file name from the server, or a base64 image
 * on the way back.
 */
public class ApiProductAttachmentDto {
    @SerializedName("attachmentId")
    public long AttachmentId;

    public long getAttachmentId() {
        return AttachmentId;
    }

    public void setAttachmentId(long attachmentId) {
        AttachmentId = attachmentId;
    }

    @SerializedName("attachmentName")
    public String AttachmentName;

    public String getAttachmentName() {
        return AttachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        AttachmentName = attachmentName;
    }

    /**
     * Held apart from AttachmentName, so one record can carry a URL, a name, or both.
     */
    @SerializedName("attachmentURL")
    public String AttachmentURL;

    public String getAttachmentURL() {
        return AttachmentURL;
    }

    public void setAttachmentURL(String attachmentURL) {
        AttachmentURL = attachmentURL;
    }

    @SerializedName("isDefault")
    public boolean IsDefault;

    public boolean getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        IsDefault = isDefault;
    }

    @SerializedName("isDeleted")
    public boolean IsDeleted;

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    /**
     * Primitive int, so a missing order key reads as 0.
     */
    @SerializedName("order")
    public int Order;

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public ApiProductAttachmentDto() {
    }
}
