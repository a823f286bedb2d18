/*
 * Gathers two lists, departments and regions, together with an error string, each mapped by Gson
 * from the key in its annotation. It uses the same department type as GetHomeOutput and the same
 * region type as GetRegionsByCityIdOutput.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetSearchOutput {
    @SerializedName("departments")
    public ArrayList<ApiDepartmentDto> Departments;

    public ArrayList<ApiDepartmentDto> getDepartments() {
        return Departments;
    }

    public void setDepartments(
            ArrayList<ApiDepartmentDto> departments) {
        Departments = departments;
    }

    @SerializedName("regions")
    public ArrayList<ApiRegionDto> Regions;

    public ArrayList<ApiRegionDto> getRegions() {
        return Regions;
    }

    public void setRegions(ArrayList<ApiRegionDto> regions) {
        Regions = regions;
    }

    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    public GetSearchOutput() {
    }

    /**
     * Stores the given lists by reference, so later changes to them show through this object.
     */
    public GetSearchOutput(ArrayList<ApiDepartmentDto> _departments, ArrayList<ApiRegionDto> _regions,
            String _error) {
        this.Departments = _departments;
        this.Regions = _regions;
        this.error = _error;
    }
}
