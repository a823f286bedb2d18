/*
 * Feeds a RecyclerView with images from a list of full image URLs, one row_avatar item per URL.
 * onCreateViewHolder inflates an item, and MyViewHolder keeps its ImageView. onBindViewHolder then
 * loads the URL at that position into it. It first tries a rounded-corner bitmap from Prefs and
 * falls back to a plain uncached Picasso load. The touch-listener methods do nothing.
 */
package com.solvanix.alsuper.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.Prefs;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class gallery_adapter extends RecyclerView.Adapter<gallery_adapter.MyViewHolder> implements RecyclerView.OnItemTouchListener {
    Activity _Activity;
    private ArrayList<String> all_data;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_avatar;

        public MyViewHolder(View view) {
            super(view);
            this.img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
        }
    }

    public gallery_adapter(ArrayList<String> _all_data, Activity activity) {
        this.all_data = _all_data;
        this._Activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_avatar, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Entries are used as complete URLs, unlike the other adapters, which append a file name
        // to a fixed folder path.
        String link = this.all_data.get(position);
        Picasso.with(this._Activity).invalidate(link);
        try {
            holder.img_avatar.setImageBitmap(Prefs.getRoundedCornerBitmap(this._Activity, link, 10.0f, true, true, false, false));
        } catch (Exception e) {
            Picasso.with(this._Activity).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(holder.img_avatar);
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the list passed to the constructor.
        return this.all_data.size();
    }
}
