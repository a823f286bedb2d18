/*
 * Feeds the side menu's RecyclerView from two parallel lists that are read at the same position:
 * title strings and drawable resource ids. onCreateViewHolder inflates a drawer_row for each
 * holder. onBindViewHolder fills that row and attaches a click handler, which passes the bound
 * position to the OnRecyclerClick given at construction.
 */
package com.solvanix.alsuper.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvanix.alsuper.R;

import java.util.ArrayList;

/**
 * Rows of the side menu: an icon and a title each. A tap reports the row's position, which is
 * the index of its title.
 */
public class drawer_adapter extends RecyclerView.Adapter<drawer_adapter.MyViewHolder> {
    private ArrayList<String> all_titles;
    /**
     * Must hold at least as many entries as all_titles. The row count comes from the titles, but
     * each bound row also reads its icon here at the same index.
     */
    private ArrayList<Integer> all_icons;
    private OnRecyclerClick mylistener;

    // the page that handles a tap on a menu row
    public interface OnRecyclerClick {
        void onclickRecycleItem(int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView drawer_icon;
        TextView drawer_title;

        public MyViewHolder(View view) {
            super(view);
            this.drawer_icon = (ImageView) view.findViewById(R.id.drawer_icon);
            this.drawer_title = (TextView) view.findViewById(R.id.drawer_title);
        }
    }

    public drawer_adapter(ArrayList<String> _all_titles, ArrayList<Integer> _all_icons, OnRecyclerClick _mylistener) {
        this.all_titles = _all_titles;
        this.all_icons = _all_icons;
        this.mylistener = _mylistener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.drawer_title.setText(this.all_titles.get(position));
        holder.drawer_icon.setImageResource(this.all_icons.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_adapter.this.mylistener.onclickRecycleItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only the titles decide the row count. With an empty titles list no rows are bound and
        // all_icons is never read.
        return this.all_titles.size();
    }
}
