/*
 * Lists font names in a plain one-line list row and draws each name in the typeface that the
 * FontProvider returns for that name.
 */
package com.hd.fashion.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hd.fashion.ads.FontProvider;

import java.util.List;

/**
 * Dialog list of font names, each row drawn in the typeface it names.
 */
public class FontAdapter extends ArrayAdapter<String> {
    private FontProvider fontProvider;

    public FontAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        this.fontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and sets its text from the name; the cast
        // holds because simple_list_item_1 is a single TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Set on every call, since a reused row may still carry the typeface of another name.
        view.setTypeface(fontProvider.getTypeface(getItem(position)));
        return view;
    }
}
