/*
 * Shows each ApiDepartmentDto as a row_department row with its name and an image. The image is
 * fetched from the departments image folder using the item's Avatar file name.
 */
package com.solvanix.alsuper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiDepartmentDto;
import com.solvanix.alsuper.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class department_adapter extends ArrayAdapter<ApiDepartmentDto> {
    private final Context context;
    private ArrayList<ApiDepartmentDto> _all_department_data;

    public department_adapter(Context context, ArrayList<ApiDepartmentDto> all_department_data) {
        super(context, R.layout.row_department, all_department_data);
        this.context = context;
        this._all_department_data = all_department_data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.row_department, parent, false);
        ImageView imgdepartment = (ImageView) rowView.findViewById(R.id.imgdepartment);
        TextView txtdepartmentname = (TextView) rowView.findViewById(R.id.txtdepartmentname);
        txtdepartmentname.setText(this._all_department_data.get(position).Name);
        String link = "https://shop-images.example/Files/departments/" + this._all_department_data.get(position).Avatar;
        // The link is invalidated and then loaded with both NO_CACHE policies. Picasso therefore
        // skips its memory and disk caches, and every time a row is shown the image is downloaded
        // again.
        Picasso.with(this.context).invalidate(link);
        Picasso.with(this.context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgdepartment);
        return rowView;
    }
}
