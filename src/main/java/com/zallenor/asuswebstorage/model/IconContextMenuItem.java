/*
 * A menu entry whose fields are all final: label, optional icon and integer tag, with the icon
 * drawable loaded once at construction.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class IconContextMenuItem {

    public final CharSequence text;
    public final Drawable image;
    public final int actionTag;
    public final int imgResource;

    /**
     * Text is a string resource id resolved now; a drawable of -1 means no icon, leaving image
     * null and imgResource -1.
     */
    public IconContextMenuItem(Context context, int text, int drawable, int actionTag) {
        this.text = context.getString(text);
        if (drawable != -1) {
            imgResource = drawable;
            image = ContextCompat.getDrawable(context, drawable);
        } else {
            imgResource = -1;
            image = null;
        }
        this.actionTag = actionTag;
    }

    /**
     * Same as above, but takes the label text directly.
     */
    public IconContextMenuItem(Context context, CharSequence text, int drawable, int actionTag) {
        this.text = text;
        if (drawable != -1) {
            imgResource = drawable;
            image = ContextCompat.getDrawable(context, drawable);
        } else {
            imgResource = -1;
            image = null;
        }
        this.actionTag = actionTag;
    }

    public IconContextMenuItem(Context context, CharSequence text, int drawable) {
        this.text = text;
        if (drawable != -1) {
            imgResource = drawable;
            image = ContextCompat.getDrawable(context, drawable);
        } else {
            imgResource = -1;
            image = null;
        }
        // With no explicit tag, the drawable id also serves as actionTag, so two items sharing an
        // icon share a tag, and a -1 icon gives tag -1.
        this.actionTag = drawable;
    }
}
