/*
 * Maps font names to system typefaces in an ordered map filled by the constructor. getFontNames
 * lists the names in that order, starting with "Default". getTypeface falls back to
 * Typeface.DEFAULT for names it does not know.
 */
package com.hd.fashion.ads;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The fonts offered for text stickers: the system typefaces, by name.
 */
public class FontProvider {

    private static final String DEFAULT_FONT = "Default";
    /**
     * LinkedHashMap keeps insertion order, so the name list follows the put calls below.
     */
    private LinkedHashMap<String, Typeface> typefaces = new LinkedHashMap<>();

    public FontProvider(Resources resources) {
        typefaces.put(DEFAULT_FONT, Typeface.DEFAULT);
        typefaces.put("Bold", Typeface.DEFAULT_BOLD);
        typefaces.put("Sans Serif", Typeface.SANS_SERIF);
        typefaces.put("Serif", Typeface.SERIF);
        typefaces.put("Monospace", Typeface.MONOSPACE);
        // The only entry derived at runtime: the serif family with the italic style applied.
        typefaces.put("Serif Italic", Typeface.create(Typeface.SERIF, Typeface.ITALIC));
    }

    public String getDefaultFont() {
        return DEFAULT_FONT;
    }

    /**
     * An unknown name gives the default typeface.
     */
    public Typeface getTypeface(String fontName) {
        Typeface typeface = typefaces.get(fontName);
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    public List<String> getFontNames() {
        // Returns a new list, so callers can change it without touching the map.
        return new ArrayList<>(typefaces.keySet());
    }
}
