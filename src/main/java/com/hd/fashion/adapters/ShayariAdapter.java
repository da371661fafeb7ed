/*
 * Binds shayaris into RecyclerView rows. setShayaris fills the adapter's own list, and each bind
 * writes the HTML title in the app typeface and picks the star icon from is_favourite. One shared
 * click listener on six views reports the adapter position and the tapped view. The receiver tells
 * a row tap from share, WhatsApp, edit, favourite or copy by the view's id, and it gets the
 * ShayariData from the view's tag. The star is only set during bind, so after is_favourite changes
 * the caller must notify the adapter before the icon redraws.
 */
package com.hd.fashion.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.ArrayList;

/**
 * One shayari per row: its title and the row's action buttons. Every clickable view carries the
 * row's ShayariData as its tag, and the receiver tells them apart by id.
 */
public class ShayariAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ArrayList<ShayariData> shayaris;
    private OnShayariClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShayariViewHolder shayariHolder = (ShayariViewHolder) holder;
        ShayariData shayari = shayaris.get(position);
        // All six tags are reset on every bind, so after recycling no button still points at the
        // shayari shown before.
        shayariHolder.container.setTag(shayari);
        shayariHolder.shareButton.setTag(shayari);
        shayariHolder.whatsAppButton.setTag(shayari);
        shayariHolder.editButton.setTag(shayari);
        shayariHolder.favouriteButton.setTag(shayari);
        shayariHolder.copyButton.setTag(shayari);
        // The flag form of fromHtml exists from API 24 on; both branches read title as HTML
        // markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shayariHolder.titleView.setText(Html.fromHtml(shayari.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            shayariHolder.titleView.setText(Html.fromHtml(shayari.title));
        }
        shayariHolder.titleView.setTypeface(AppUtils.getTypeface(activity));
        // The star is chosen from is_favourite only at bind time: true shows the filled platform
        // star and false the empty one.
        shayariHolder.favouriteButton.setImageResource(shayari.is_favourite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari, parent, false);
        return new ShayariViewHolder(view);
    }

    public ShayariAdapter(Activity activity) {
        this.activity = activity;
        shayaris = new ArrayList<>();
    }

    /**
     * Empties the rows; the caller's list is not touched.
     */
    public void clearShayaris() {
        shayaris.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries in order, so an adapter position is also the index in the caller's list.
     */
    public void setShayaris(ArrayList<ShayariData> shayaris) {
        this.shayaris.clear();
        // For example, a list of 10 gives 10 rows, and a tap on the third reports position 2. That
        // index points at the same entry in the caller's list as long as the caller's list is not
        // reordered after this call.
        this.shayaris.addAll(shayaris);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shayaris.size();
    }

    class ShayariViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener object serves all six views of a row. A listener must be set first,
                // and the position may be RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                listener.onItemClick(getAdapterPosition(), v);
            }
        };

        private LinearLayout container;
        private TextView titleView;
        private ImageView shareButton, whatsAppButton, editButton, favouriteButton, copyButton;

        ShayariViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.lay_my_shayari);
            titleView = (TextView) view.findViewById(R.id.txt_shayari);
            shareButton = (ImageView) view.findViewById(R.id.img_share);
            whatsAppButton = (ImageView) view.findViewById(R.id.img_share_whatup);
            editButton = (ImageView) view.findViewById(R.id.img_edit_shayari);
            favouriteButton = (ImageView) view.findViewById(R.id.img_favourite);
            copyButton = (ImageView) view.findViewById(R.id.img_copy_to_clipboard);
            // The title view is not given the listener; the container and the five buttons are.
            container.setOnClickListener(clickListener);
            shareButton.setOnClickListener(clickListener);
            whatsAppButton.setOnClickListener(clickListener);
            editButton.setOnClickListener(clickListener);
            favouriteButton.setOnClickListener(clickListener);
            copyButton.setOnClickListener(clickListener);
        }
    }

    public void setOnShayariClickListener(OnShayariClickListener listener) {
        this.listener = listener;
    }

    public interface OnShayariClickListener {
        void onItemClick(int position, View view);
    }
}
