/*
 * Holds one spinner row for Gson, read from the JSON keys id, name, selected, type and value, or
 * built in code through the four-argument constructor.
 */
package com.solvanix.alsuper.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One spinner entry. type picks the icon (1 city, 2 region, 3 department, 4 category, 5 size,
 * 6 colour); value is the text or colour string the definition adapters show.
 */
public class ApiSpinnerDto {
    @SerializedName("id")
    public long Id;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    @SerializedName("name")
    public String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Custom_MultiSpinner both reads and writes this flag: a tick in its dialog sets it, and
     * get_selected_items keeps only rows where it is true.
     */
    @SerializedName("selected")
    public boolean Selected;

    public boolean getSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    @SerializedName("type")
    public int Type;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    @SerializedName("value")
    public String Value;

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    /**
     * Gson calls this no-argument constructor and then fills the fields it finds keys for.
     */
    public ApiSpinnerDto() {
    }

    /**
     * Value is not set here and stays null.
     */
    public ApiSpinnerDto(long _id, String _name, boolean _selected, int _type) {
        this.Id = _id;
        this.Name = _name;
        this.Selected = _selected;
        this.Type = _type;
    }
}
