/*
 * Sets the Ubuntu regular font from the app's assets on every instance, whichever constructor
 * built it.
 */
package com.weldara.speedglue.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Ubuntu typeface from the app's assets.
 */
public class UbuntuTextView extends TextView {

    public UbuntuTextView(Context context) {
        super(context);
        init(context);
    }

    public UbuntuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout inflation uses this constructor, so views declared in XML get the font too.
        init(context);
    }

    public UbuntuTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-R.ttf"));
    }
}
