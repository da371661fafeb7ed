/*
 * Shows shayari category titles as a RecyclerView list and reports taps on them. setCategories or
 * clearCategories replace the adapter's own list and redraw it. Each bound row puts its
 * ShayariCategoryData on the title view. A tap passes the row position and that view to the
 * listener. A listener must be set before the first tap, because onClick calls it directly.
 */
package com.hd.fashion.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.ShayariCategoryData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.ArrayList;

/**
 * Text list of shayari categories. The title view is the click target and carries the row's
 * ShayariCategoryData as its tag.
 */
public class ShayariCategoryAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private OnShayariCategoryClickListener listener;
    private ArrayList<ShayariCategoryData> categories;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView titleView = ((ShayariCategoryViewHolder) holder).titleView;
        // The click listener gets only the view, so the row's data rides along as its tag.
        titleView.setTag(categories.get(position));
        titleView.setText(categories.get(position).name);
        // Builds a FontProvider for each bind and applies its "Default" font.
        titleView.setTypeface(AppUtils.getTypeface(activity));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari_category, parent, false);
        return new ShayariCategoryViewHolder(view);
    }

    public ShayariCategoryAdapter(Activity activity) {
        this.activity = activity;
        categories = new ArrayList<>();
    }

    public void clearCategories() {
        categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries, because the callers keep changing their own list.
     */
    public void setCategories(ArrayList<ShayariCategoryData> categories) {
        // Clearing first makes the adapter's list equal to the given one; an empty argument leaves
        // the list empty.
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ShayariCategoryViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the data is
                // changing, so listeners should check the view's tag or the range.
                listener.onItemClick(getAdapterPosition(), v);
            }
        };

        private TextView titleView;

        ShayariCategoryViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_shayari_category);
            titleView.setOnClickListener(clickListener);
        }
    }

    public void setOnShayariCategoryClickListener(OnShayariCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * position is the adapter position, and view is the tapped title TextView, whose tag holds
     * that row's ShayariCategoryData.
     */
    public interface OnShayariCategoryClickListener {
        void onItemClick(int position, View view);
    }
}
