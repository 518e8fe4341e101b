package com.galtevik.support;

import android.databinding.BindingAdapter;
import android.graphics.Typeface;
import android.widget.TextView;

public class Bindings {

    /**
     * Sets the font of that name from the app's assets (fonts/NAME.ttf).
     */
    @BindingAdapter({"bind:font"})
    public static void setFont(TextView textView, String fontName) {
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + fontName + ".ttf"));
    }
}
