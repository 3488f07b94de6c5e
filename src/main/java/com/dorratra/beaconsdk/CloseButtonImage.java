package com.dorratra.beaconsdk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The splash ad's close button, made in code: a dark round button with a white rim.
 */
class CloseButtonImage {

    static Drawable createCloseButtonDrawable() {
        GradientDrawable button = new GradientDrawable();
        button.setShape(GradientDrawable.OVAL);
        button.setColor(0xCC000000);
        button.setStroke(3, Color.WHITE);
        return button;
    }
}
