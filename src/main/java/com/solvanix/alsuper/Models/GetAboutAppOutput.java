/*
 * Gson fills Text from the text key and error from the error key, and either stays null when its
 * key is absent.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the text of the AboutApp and Terms responses.
 */
public class GetAboutAppOutput {
    @SerializedName("text")
    public String Text;

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    /**
     * The field and its accessors keep lower-case names, as in the other output classes.
     */
    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    public GetAboutAppOutput() {
    }
}
