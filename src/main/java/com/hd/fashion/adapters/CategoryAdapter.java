/*
 * Shows category names as tappable text rows. It copies DirectoryCategoryData entries into its own
 * list and inflates item_background_category rows. Each name is rendered from HTML in a typeface
 * supplied by AppUtils. Taps go to a CategoryClickListener when one is set, and the tapped view is
 * tagged with the full category object so the listener can read it.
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

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Used only for the typeface lookup during binding.
     */
    private Activity activity;
    private CategoryClickListener listener;
    /**
     * Created once and changed in place by clear and setCategories.
     */
    private ArrayList<DirectoryCategoryData> categories;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryViewHolder((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
        categories = new ArrayList<>();
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    public void setCategories(ArrayList<DirectoryCategoryData> categories) {
        // The old entries are dropped first, so after the call the list matches the argument
        // exactly; a null argument throws after clearing.
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as its id.
        return position;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index when tapped, which is NO_POSITION (-1) if the adapter changed since the
                // last layout.
                int position = getAdapterPosition();
                // Without a listener a tap is ignored.
                if (listener != null) {
                    listener.onItemClick(position, v);
                }
            }
        };

        private TextView titleView;

        private CategoryViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textTitle);
            // The title is the only tap target.
            titleView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void bindCategoryViewHolder(final CategoryViewHolder holder, int position) {
        try {
            // The whole data object becomes the tag, not only the displayed name.
            holder.titleView.setTag(categories.get(position));
            // API 24 and above need the flag argument; older versions use the single-argument
            // fromHtml, so both render the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            // Applied on every bind so recycled rows never keep another typeface.
            holder.titleView.setTypeface(AppUtils.getTypeface(activity));
        } catch (Exception e) {
            // Binding errors are printed and the row keeps whatever it last showed.
            e.printStackTrace();
        }
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    public interface CategoryClickListener {
        void onItemClick(int position, View view);
    }
}
