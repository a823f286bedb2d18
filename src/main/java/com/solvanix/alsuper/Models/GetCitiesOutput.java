package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Cities for the city chooser. The list is null when its key is absent.
 */
public class GetCitiesOutput {
    @SerializedName("cities")
    public ArrayList<ApiCityDto> Cities;

    public ArrayList<ApiCityDto> getCities() {
        return Cities;
    }

    public void setCities(ArrayList<ApiCityDto> cities) {
        Cities = cities;
    }

    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    public GetCitiesOutput() {
    }
}
