/*
 * Fills a RecyclerView with border thumbnails, one per path string. Each image is fetched
 * asynchronously by the shared ImageLoader, and taps go to an OnBorderClickListener. setPaths
 * copies a new list in and clear empties it, and both trigger a redraw. RecyclerView inflates
 * item_border cells and binds them through the wrappers. Each binding resets the cell, shows a
 * progress bar and tags the container with its path. The loader callbacks then hide the bar and,
 * on failure, show a placeholder.
 */
package com.hd.fashion.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.hd.fashion.ads.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.ArrayList;

public class BorderAdapter extends RecyclerView.Adapter {
    private String tag;
    private ImageLoader imageLoader;
    /**
     * Created empty in the constructor and only changed in place, so getItemCount always reflects
     * the last setPaths or clear.
     */
    private ArrayList<String> paths;
    /**
     * Set through setListener; a tap before it is set reaches the direct call in the click handler
     * with nothing assigned.
     */
    private OnBorderClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBorderViewHolder((BorderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBorderViewHolder(parent, viewType);
    }

    public BorderAdapter(ImageLoader imageLoader) {
        // Simple class name used as the log tag.
        tag=getClass().getSimpleName();
        paths = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    public BorderViewHolder createBorderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
        return new BorderViewHolder(view);
    }

    public void clear() {
        paths.clear();
        notifyDataSetChanged();
    }

    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            // Copying keeps the adapter's list independent of the caller's; a null argument throws
            // after clear, and because the notify sits inside the try no redraw follows.
            this.paths.addAll(paths);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the item id.
        return position;
    }
    @Override
    public int getItemCount() {
        return paths.size();
    }


    class BorderViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the index at tap time, or NO_POSITION (-1) if the adapter changed and
                // layout has not caught up.
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };

        private LinearLayout container;
        private ImageView image;
        private ProgressBar progressBar;

        BorderViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.lay_border);
            image = (ImageView) view.findViewById(R.id.img_border);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_border);
            // The whole container is the tap target, and it is the view handed to the listener.
            container.setOnClickListener(clickListener);
        }

    }

    public void bindBorderViewHolder(final BorderViewHolder holder, int position) {
        try {
            // Path stored on the tapped view so the listener can read it back.
            holder.container.setTag(paths.get(position));
            // Both image sources are cleared before loading, so a recycled cell does not briefly
            // show its old border.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.log(tag, "border_path:" + paths.get(position));
            // Asynchronous load; these callbacks only manage the progress bar and the failure
            // placeholder.
            imageLoader.displayImage(paths.get(position), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                    // A failed path shows the shared no-preview drawable instead of a blank cell.
                    holder.image.setImageResource(R.drawable.bg_no_preview);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Errors during binding, such as an out-of-range position, are logged and the cell is
            // left as it was.
            Logger.logException(e);
        }

    }

    public void setListener(OnBorderClickListener listener) {
        this.listener = listener;
    }

    public interface OnBorderClickListener {
        void onItemClick(int position, View view);
    }

}
