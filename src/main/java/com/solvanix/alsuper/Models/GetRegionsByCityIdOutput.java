/*
 * Holds a list of regions and an error message that Gson reads from the keys regions and error;
 * with no constructor declared, Java's default one leaves both null until they are filled.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetRegionsByCityIdOutput {
    @SerializedName("regions")
    public ArrayList<ApiRegionDto> Regions;

    public ArrayList<ApiRegionDto> getRegions() {
        return Regions;
    }

    public void setRegions(ArrayList<ApiRegionDto> regions) {
        Regions = regions;
    }

    /**
     * Null unless the reply includes an error key.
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
