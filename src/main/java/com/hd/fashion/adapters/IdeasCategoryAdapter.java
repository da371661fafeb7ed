/*
 * Shows idea category names as styled text rows of a RecyclerView. setCategories fills the
 * adapter's own list, each bind renders category_name as HTML in the app typeface, and a tap on a
 * title calls the listener with the row's adapter position.
 */
package com.hd.fashion.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.IdeasCategoryData;
import com.hd.fashion.ads.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.ArrayList;

/**
 * Text list of idea categories. The title view is the click target and carries the row's
 * IdeasCategoryData as its tag.
 */
public class IdeasCategoryAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private OnCategoryClickListener listener;
    private ArrayList<IdeasCategoryData> categories;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag is set on every bind, so after recycling it always matches the category now
        // shown in this row.
        TextView titleView = ((IdeasCategoryViewHolder) holder).titleView;
        titleView.setTag(categories.get(position));
        // API 24 and above take the flag form of fromHtml and older versions the one-argument
        // form; both read category_name as markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleView.setText(Html.fromHtml(categories.get(position).category_name));
        }
        // The typeface from AppUtils is fetched on each bind rather than once in the holder.
        titleView.setTypeface(AppUtils.getTypeface(activity));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas_category, parent, false);
        return new IdeasCategoryViewHolder(view);
    }

    /**
     * The rows carry no image, so the loader is not kept.
     */
    public IdeasCategoryAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        categories = new ArrayList<>();
    }

    /**
     * Empties the list and refreshes, so no rows show until setCategories runs again.
     */
    public void clearCategories() {
        categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries, because the callers keep changing their own list.
     */
    public void setCategories(ArrayList<IdeasCategoryData> categories) {
        // Old entries are dropped first, so the call replaces the list: calling it twice with the
        // same three categories still shows three rows.
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class IdeasCategoryViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set through setOnCategoryClickListener before any tap. The
                // position is the holder's current adapter position, which may be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.onItemClick(getAdapterPosition(), v);
            }
        };

        private TextView titleView;

        IdeasCategoryViewHolder(View view) {
            super(view);
            // Only the title view is wired for clicks, so it holds both the click target and the
            // tag.
            titleView = (TextView) view.findViewById(R.id.txt_ideas_category);
            titleView.setOnClickListener(clickListener);
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener {
        void onItemClick(int position, View view);
    }
}
