/*
 * Presents filter thumbnails in a RecyclerView, one per path string, and passes taps to a
 * FilterClickListener. Images go through the given ImageLoader with no progress indicator or
 * completion callbacks, so a cell simply stays empty until the loader sets its bitmap. Paths are
 * copied in with setPaths or removed with clear, each followed by a redraw request.
 */
package com.hd.fashion.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hd.fashion.ads.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter {
    private String tag;
    private ImageLoader imageLoader;
    /**
     * Owned by the adapter; clear and setPaths change it in place.
     */
    private ArrayList<String> paths;
    /**
     * Must be set before any tap, as the click handler calls it directly.
     */
    private FilterClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFiltersViewHolder((FiltersViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFiltersViewHolder(parent, viewType);
    }

    public FilterAdapter(ImageLoader imageLoader) {
        // Log tag from the simple class name.
        tag=getClass().getSimpleName();
        paths = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    public FiltersViewHolder createFiltersViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters, parent, false);
        return new FiltersViewHolder(view);
    }

    public void clear() {
        paths.clear();
        notifyDataSetChanged();
    }

    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            // Copies the caller's entries; a null argument leaves the list empty, and the notify
            // below still runs.
            this.paths.addAll(paths);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id.
        return position;
    }
    @Override
    public int getItemCount() {
        return paths.size();
    }


    class FiltersViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index at tap time, which is -1 (NO_POSITION) while an adapter change is pending.
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };

        private LinearLayout container;
        private ImageView image;

        FiltersViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.lay_filters);
            image = (ImageView) view.findViewById(R.id.img_filters);
            // The container takes the tap and is handed to the listener.
            container.setOnClickListener(clickListener);
        }

    }

    public void bindFiltersViewHolder(final FiltersViewHolder holder, int position) {
        try {
            // Tags the tapped view with its path.
            holder.container.setTag(paths.get(position));
            // Clearing first stops a recycled cell from showing the previous filter image until
            // the new load finishes.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            Logger.log(tag, "filters_path:" + paths.get(position));
            // Plain form with no listener: no placeholder on failure, and nothing else in the cell
            // changes when the load ends.
            imageLoader.displayImage(paths.get(position), holder.image);
        } catch (Exception e) {
            // Errors in binding are logged rather than passed on.
            Logger.logException(e);
        }

    }

    public void setListener(FilterClickListener listener) {
        this.listener = listener;
    }

    public interface FilterClickListener {
        void onItemClick(int position, View view);
    }

}
