/*
 * Supplies a RecyclerView with one thumbnail cell per path string, loading each image
 * asynchronously through the ImageLoader given to the constructor and reporting taps to a
 * registered BackgroundClickListener. The caller fills the list with setPaths or empties it with
 * clear. The RecyclerView then calls onCreateViewHolder to inflate cells and onBindViewHolder to
 * fill them. A tap reports the holder's current adapter position along with the tapped view. Each
 * cell shows its progress bar from binding until the loader reports completion, failure or
 * cancellation.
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

public class BackgroundAdapter extends RecyclerView.Adapter {
    private String tag;
    private ImageLoader imageLoader;
    /**
     * Adapter-owned list behind getItemCount and binding; it is created once in the constructor
     * and never reassigned, so clear and setPaths change it in place.
     */
    private ArrayList<String> paths;
    /**
     * Must be set through setListener before the first tap, because the click handler calls it
     * directly.
     */
    private BackgroundClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBackgroundViewHolder((BackgroundViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBackgroundViewHolder(parent, viewType);
    }

    public BackgroundAdapter(ImageLoader imageLoader) {
        // The simple class name is used as the log tag for every bind.
        tag=getClass().getSimpleName();
        paths = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    public BackgroundViewHolder createBackgroundViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
        return new BackgroundViewHolder(view);
    }

    public void clear() {
        paths.clear();
        notifyDataSetChanged();
    }

    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            // Copies the caller's entries into the adapter's own list, so later changes to the
            // caller's list do not show here; a null argument throws after clear has already run,
            // leaving the list empty.
            this.paths.addAll(paths);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Sits outside the try, so the view is told to redraw even when the copy failed.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an entry that moves to a new index also gets a
        // new id.
        return position;
    }
    @Override
    public int getItemCount() {
        return paths.size();
    }


    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's index at tap time rather than at bind time, so taps stay
                // correct after the list shifts; it can be RecyclerView.NO_POSITION (-1) while an
                // update is pending.
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };

        private LinearLayout container;
        private ImageView image;
        private ProgressBar progressBar;
        BackgroundViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.lay_background);
            image = (ImageView) view.findViewById(R.id.img_background);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_background);
            // Only the container is clickable, so the view handed to the listener is the
            // container, which carries the bound path as its tag.
            container.setOnClickListener(clickListener);
        }

    }

    public void bindBackgroundViewHolder(final BackgroundViewHolder holder, int position) {
        try {
            // The tag lets a listener read the path straight from the clicked view.
            holder.container.setTag(paths.get(position));
            // Clearing both the resource and the bitmap keeps a recycled cell from showing its
            // previous picture while the new one loads.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.log(tag, "background_path:" + paths.get(position));
            // The callbacks below only switch the progress bar and, on failure, swap in a
            // placeholder; the loader itself puts the bitmap into the ImageView.
            imageLoader.displayImage(paths.get(position), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                    // A placeholder drawable replaces the blank image when the path cannot be
                    // loaded.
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
            // An out-of-range position or a load setup error is logged instead of propagating, so
            // one bad entry does not stop the list from drawing.
            Logger.logException(e);
        }

    }

    public void setListener(BackgroundClickListener listener) {
        this.listener = listener;
    }

    public interface BackgroundClickListener {
        void onItemClick(int position, View view);
    }

}
