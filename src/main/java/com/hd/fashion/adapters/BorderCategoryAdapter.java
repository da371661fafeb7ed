/*
 * Lists directory categories as text rows in a RecyclerView and reports taps to an optional
 * OnBorderCategoryClickListener. setCategories copies new DirectoryCategoryData entries into the
 * adapter's own list, and the RecyclerView then inflates and binds item_border_category rows. Each
 * row renders the category name as HTML in a typeface from AppUtils, and keeps the whole data
 * object as its tag for the tap handler.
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

import com.android.objects.DirectoryCategoryData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.ArrayList;

public class BorderCategoryAdapter extends RecyclerView.Adapter {
    /**
     * Kept only to look up the typeface on each bind.
     */
    private Activity activity;
    private OnBorderCategoryClickListener listener;
    /**
     * Adapter-owned list, changed in place by clear and setCategories.
     */
    private ArrayList<DirectoryCategoryData> categories;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBorderCategoryViewHolder((BorderCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBorderCategoryViewHolder(parent, viewType);
    }

    public BorderCategoryAdapter(Activity activity) {
        this.activity = activity;
        categories = new ArrayList<>();
    }

    public BorderCategoryViewHolder createBorderCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border_category, parent, false);
        return new BorderCategoryViewHolder(view);
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    public void setCategories(ArrayList<DirectoryCategoryData> categories) {
        // Clears before copying so the list holds exactly the new entries; a null argument throws
        // after clear, with no notify and no catch.
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Index doubles as id.
        return position;
    }

    class BorderCategoryViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index at tap time, which may be NO_POSITION (-1) during a pending update.
                int position = getAdapterPosition();
                // A null listener makes taps do nothing instead of failing.
                if (listener != null) {
                    listener.onItemClick(position, v);
                }
            }
        };

        private TextView titleView;

        private BorderCategoryViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textTitle);
            // Only the title text is tappable, and it is the view passed to the listener.
            titleView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void bindBorderCategoryViewHolder(final BorderCategoryViewHolder holder, int position) {
        try {
            // Tags the row with the full category object rather than just its name, so a listener
            // can read any field.
            holder.titleView.setTag(categories.get(position));
            // From API 24 (N) the flag-taking fromHtml is used; older devices fall back to the
            // one-argument form, which parses in the same legacy mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            // Reset on every bind, so recycled rows keep the app's typeface.
            holder.titleView.setTypeface(AppUtils.getTypeface(activity));
        } catch (Exception e) {
            // Errors such as an out-of-range index or a null name are printed rather than thrown.
            e.printStackTrace();
        }
    }

    public void setListener(OnBorderCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnBorderCategoryClickListener {
        void onItemClick(int position, View view);
    }
}
