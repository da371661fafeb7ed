/*
 * Shows images stored on the device as cards with an image and five action icons, one card per
 * file path. Each path is turned into a file URI and loaded asynchronously, with a progress bar
 * and a no-preview placeholder on failure. The container and all five icons share one click
 * handler and carry the same path as their tag. A single OnItemClickListener therefore receives
 * the position and the exact view that was tapped. It can tell the action apart by the view's id
 * and read the file path from its tag.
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

public class ImageAdapter extends RecyclerView.Adapter {
    private String tag;
    private ImageLoader imageLoader;
    /**
     * Stored as plain file-system paths; the file URI prefix is added only at load time.
     */
    private ArrayList<String> paths;
    /**
     * Set through setListener before the first tap; every clickable view in a card calls it
     * directly.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbumViewHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    public ImageAdapter(ImageLoader imageLoader) {
        // Simple class name, used as the log tag.
        tag=getClass().getSimpleName();
        paths = new ArrayList<>();
        this.imageLoader = imageLoader;
    }


    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    public void clear() {
        paths.clear();
        notifyDataSetChanged();
    }

    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            // Entries are copied, so the caller's list can change later without affecting the
            // adapter; a null argument throws after clear and no redraw follows.
            this.paths.addAll(paths);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public long getItemId(int position) {
        // The index serves as the item id.
        return position;
    }
    @Override
    public int getItemCount() {
        return paths.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * One handler instance per holder, shared by all six clickable views, so the view argument
         * is the only thing that tells the listener which one was tapped.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's index at tap time, identical for every view in the card; it is
                // NO_POSITION (-1) while an update is pending.
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };
        private LinearLayout container;
        private ImageView image;
        private ProgressBar progressBar;

        private ImageView shareButton;
        private ImageView downloadButton;
        private ImageView setAsButton, whatsAppButton, instagramButton;

        private AlbumViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img_my_ideas);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_my_ideas);
            container = (LinearLayout) view.findViewById(R.id.lay_my_ideas);
            // The container and each icon below get the same handler, making six tap targets per
            // card.
            container.setOnClickListener(clickListener);
            whatsAppButton = (ImageView) view.findViewById(R.id.img_share_whatup);
            whatsAppButton.setOnClickListener(clickListener);
            instagramButton = (ImageView) view.findViewById(R.id.img_share_instagram);
            instagramButton.setOnClickListener(clickListener);

            shareButton = (ImageView) view.findViewById(R.id.img_share);
            shareButton.setOnClickListener(clickListener);
            downloadButton = (ImageView) view.findViewById(R.id.img_download);
            downloadButton.setOnClickListener(clickListener);
            setAsButton = (ImageView) view.findViewById(R.id.img_setimageas);
            setAsButton.setOnClickListener(clickListener);
        }

    }


    public void bindAlbumViewHolder(final AlbumViewHolder holder, int position) {
        try {
            // Every clickable view gets the same path as its tag, so the listener can read the
            // file from whichever view was tapped without indexing the list.
            holder.container.setTag(paths.get(position));
            holder.shareButton.setTag(paths.get(position));
            holder.downloadButton.setTag(paths.get(position));
            holder.setAsButton.setTag(paths.get(position));
            holder.whatsAppButton.setTag(paths.get(position));
            holder.instagramButton.setTag(paths.get(position));
            // Both image sources are cleared so a recycled card does not show the previous file
            // while the new one loads.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.log(tag, "my_album_path:" + paths.get(position));
            imageLoader.displayImage("file:///" + paths.get(position), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                    // A file that cannot be decoded or found shows the no-preview drawable.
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
            // A bad position or loader error is logged, leaving the card as it was.
            Logger.logException(e);
        }

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

}
