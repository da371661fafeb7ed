/*
 * Feeds a RecyclerView one image cell per path string, loading each asynchronously through the
 * supplied ImageLoader and passing taps to a BodyPartClickListener. The list is replaced by
 * setPaths or emptied by clear. After that, RecyclerView inflates item_body_parts cells in
 * onCreateViewHolder and fills them in onBindViewHolder. A cell shows its progress bar from
 * binding until the loader reports an end state. Its container carries the path as a tag for
 * whoever handles the tap.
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

public class BodyPartsAdapter extends RecyclerView.Adapter {
    private String tag;
    private ImageLoader imageLoader;
    /**
     * Owned by the adapter and never reassigned after the constructor; every update goes through
     * clear or setPaths, each of which asks the view to redraw.
     */
    private ArrayList<String> paths;
    /**
     * Has to be set before the first tap, since the click handler calls it directly.
     */
    private BodyPartClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBodyPartsViewHolder((BodyPartsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBodyPartsViewHolder(parent, viewType);
    }

    public BodyPartsAdapter(ImageLoader imageLoader) {
        // Log tag taken from the simple class name.
        tag=getClass().getSimpleName();
        paths = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    public BodyPartsViewHolder createBodyPartsViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_body_parts, parent, false);
        return new BodyPartsViewHolder(view);
    }

    public void clear() {
        // The try means a failure from notifyDataSetChanged, such as the IllegalStateException
        // RecyclerView throws when notified during a layout pass, is printed rather than thrown.
        try {
            paths.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            this.paths.addAll(paths);
            // Here the notification is inside the try, so if addAll throws on a null argument the
            // list is already cleared but no redraw is requested.
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the index as the id, so ids follow positions rather than paths.
        return position;
    }
    @Override
    public int getItemCount() {
        return paths.size();
    }


    class BodyPartsViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolves the index at tap time, so it reflects inserts and removals made after
                // binding; it is -1 (NO_POSITION) while an update is still pending.
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };

        private LinearLayout container;
        private ImageView image;
        private ProgressBar progressBar;

        BodyPartsViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.lay_body_parts);
            image = (ImageView) view.findViewById(R.id.img_body_parts);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_body_parts);
            // Only the container takes taps; the listener receives it as the view argument.
            container.setOnClickListener(clickListener);
        }

    }

    public void bindBodyPartsViewHolder(final BodyPartsViewHolder holder, int position) {
        try {
            // Stores the path on the clicked view so a listener can read it from the tag.
            holder.container.setTag(paths.get(position));
            // Wiping both image sources first keeps a recycled cell from showing the picture it
            // held before.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            // Shown right away so the cell is never blank without a loading indicator, even before
            // the loader's start callback fires.
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.log(tag, "body_parts_path:" + paths.get(position));
            // Loading is asynchronous; these callbacks only switch the progress bar, and the
            // loader itself sets the bitmap.
            imageLoader.displayImage(paths.get(position), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure only the progress bar is hidden and no placeholder is set, so a
                    // failed cell stays blank.
                    holder.progressBar.setVisibility(View.GONE);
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
            // A bad position or loader setup error is logged instead of propagating to
            // RecyclerView.
            Logger.logException(e);
        }

    }

    public void setListener(BodyPartClickListener listener) {
        this.listener = listener;
    }

    public interface BodyPartClickListener {
        void onItemClick(int position, View view);
    }

}
