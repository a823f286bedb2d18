/*
 * Drives a department spinner from an ApiDepartmentDto list. getView draws the closed spinner in
 * spinner_department, and getDropDownView draws each entry of the open list in spinner_item. Both
 * show the department name at the given position.
 */
package com.solvanix.alsuper.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiDepartmentDto;
import com.solvanix.alsuper.R;

import java.util.ArrayList;

public class spinner_adapter_department extends ArrayAdapter<ApiDepartmentDto> {
    private final ArrayList<ApiDepartmentDto> all_departments;
    private final Context context;

    public spinner_adapter_department(Context context, ArrayList<ApiDepartmentDto> _all_departments) {
        super(context, R.layout.spinner_department, _all_departments);
        this.context = context;
        this.all_departments = _all_departments;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView label = (TextView) row.findViewById(R.id.lbl_spinner_name);
        label.setText(this.all_departments.get(position).getName());
        return row;
    }

    @Override
    @SuppressLint({"ViewHolder"})
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_department, parent, false);
        TextView label = (TextView) row.findViewById(R.id.lbl_department_name);
        label.setText(this.all_departments.get(position).getName());
        return row;
    }
}
