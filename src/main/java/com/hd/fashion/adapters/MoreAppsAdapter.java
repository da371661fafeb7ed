/*
 * Fills a RecyclerView strip with one text row per app, showing the app's package name. setApps
 * copies the caller's entries and notifies the view, and each bind sets the name and the tag on
 * the row's text view. A tap passes the row's adapter position to the listener set with
 * setOnMoreAppClickListener.
 */
package com.hd.fashion.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.MoreAppData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.ArrayList;

/**
 * Horizontal strip of other apps, one package name per row. The row view is the click target and
 * carries the row's MoreAppData as its tag.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter {
    private ArrayList<MoreAppData> apps;
    private OnMoreAppClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoreAppViewHolder appHolder = (MoreAppViewHolder) holder;
        // The tag is refreshed on every bind, so a recycled view never carries the previous app's
        // data.
        appHolder.nameView.setTag(apps.get(position));
        appHolder.nameView.setText(apps.get(position).package_name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new MoreAppViewHolder(view);
    }

    /**
     * The rows carry no image, so the loader is not kept.
     */
    public MoreAppsAdapter(ImageLoader imageLoader) {
        apps = new ArrayList<>();
    }

    /**
     * Empties the strip; the caller's list is not touched.
     */
    public void clearApps() {
        apps.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries, so the caller may reuse its list.
     */
    public void setApps(ArrayList<MoreAppData> apps) {
        // Clearing first makes each call a full replace: passing a list of three after a list of
        // five leaves three rows.
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class MoreAppViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before the first tap. getAdapterPosition may return
                // RecyclerView.NO_POSITION (-1) if the row is being removed.
                listener.onItemClick(getAdapterPosition(), v);
            }
        };

        private TextView nameView;

        MoreAppViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txt_more_apps);
            nameView.setOnClickListener(clickListener);
        }
    }

    public void setOnMoreAppClickListener(OnMoreAppClickListener listener) {
        this.listener = listener;
    }

    public interface OnMoreAppClickListener {
        void onItemClick(int position, View view);
    }
}
