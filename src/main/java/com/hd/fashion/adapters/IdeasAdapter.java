/*
 * Binds idea images into RecyclerView rows. The caller hands over a list with setIdeas, and each
 * bind asks the ImageLoader for the image at a URL sized to the screen-width bucket while a
 * per-row progress bar follows the load. A tap on a row container goes to the listener from
 * setOnIdeaClickListener, with the row's adapter position. The adapter keeps its own copy of the
 * list, so the caller must call setIdeas again for new pages to show.
 */
package com.hd.fashion.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.objects.ImageData;
import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.api.ApiUrls;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.ArrayList;

/**
 * Shows one idea image per row, at the size that suits the screen. The row container is the click
 * target and carries the row's ImageData as its tag.
 */
public class IdeasAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<ImageData> ideas;
    private OnIdeaClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IdeaViewHolder ideaHolder = (IdeaViewHolder) holder;
        ImageData photo = ideas.get(position);
        ideaHolder.container.setTag(photo);
        // Clears the previous picture so a recycled row does not show it while the new one loads.
        ideaHolder.image.setImageBitmap(null);
        ideaHolder.progressBar.setVisibility(View.VISIBLE);
        // ApiUrls builds the URL from the photo and the width bucket that AppShareHelper reports
        // for this activity, so screens of different widths may fetch different files.
        imageLoader.displayImage(ApiUrls.getSizedImageUrl(activity, photo, AppShareHelper.getScreenWidthBucket(activity)), ideaHolder.image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ideaHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ideaHolder.progressBar.setVisibility(View.GONE);
                // A failed load shows a placeholder; without it the row would stay blank, since
                // the image was cleared before the load began.
                ideaHolder.image.setImageResource(R.drawable.bg_no_preview);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ideaHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load also hides the bar; otherwise the bar would keep spinning on
                // this row.
                ideaHolder.progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_ideas, parent, false);
        return new IdeaViewHolder(view);
    }

    /**
     * The caller supplies the loader, which every bind uses. The list starts empty, so no rows
     * show until setIdeas is called.
     */
    public IdeasAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        ideas = new ArrayList<>();
    }

    /**
     * Empties the rows only; the caller's own list is untouched.
     */
    public void clearIdeas() {
        ideas.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries, because the caller keeps appending pages to its own list.
     */
    public void setIdeas(ArrayList<ImageData> ideas) {
        // Clearing first makes each call a full replace. For example, with 20 rows shown and a
        // second page of 20 appended to the caller's list, passing that list gives 40 rows, and
        // getItemCount then returns 40 as the next offset.
        this.ideas.clear();
        this.ideas.addAll(ideas);
        notifyDataSetChanged();
    }

    /**
     * The caller also uses the count as the offset of the next page.
     */
    @Override
    public int getItemCount() {
        return ideas.size();
    }

    class IdeaViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any row is tapped. The position may be
                // RecyclerView.NO_POSITION (-1) while the row's removal is pending.
                listener.onItemClick(getAdapterPosition(), v);
            }
        };

        private LinearLayout container;
        private ImageView image;
        private ProgressBar progressBar;

        /**
         * Looks up the three views once per holder and gives the click listener to the container
         * only.
         */
        IdeaViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.lay_my_ideas);
            image = (ImageView) view.findViewById(R.id.img_my_ideas);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_my_ideas);
            container.setOnClickListener(clickListener);
        }
    }

    public void setOnIdeaClickListener(OnIdeaClickListener listener) {
        this.listener = listener;
    }

    public interface OnIdeaClickListener {
        void onItemClick(int position, View view);
    }
}
