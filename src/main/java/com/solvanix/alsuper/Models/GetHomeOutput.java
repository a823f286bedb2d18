/*
 * Holds a home reply as Gson reads it: a list of departments under the key departments and an
 * error message under the key error, on top of the fields this class inherits from Model_Result.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetHomeOutput extends Model_Result {
    /**
     * The JSON key stays departments even if this field is renamed, and a reply without that key
     * leaves the list null.
     */
    @SerializedName("departments")
    public ArrayList<ApiDepartmentDto> Departments;

    public ArrayList<ApiDepartmentDto> getDepartments() {
        return Departments;
    }

    public void setDepartments(
            ArrayList<ApiDepartmentDto> departments) {
        Departments = departments;
    }

    @SerializedName("error")
    public String error;

    public String geterror() {
        return error;
    }

    public void seterror(String _error) {
        error = _error;
    }

    public GetHomeOutput() {
    }

    public GetHomeOutput(
            ArrayList<ApiDepartmentDto> _departments,
            String _error) {
        this.Departments = _departments;
        this.error = _error;
    }
}
