/*
 * A TextView that turns off all-caps and loads its typeface from a .ttf asset at the root of
 * assets, named by the customfont attribute or defaulting to Roboto-Regular. For example, a name
 * of "Roboto-Bold" loads "Roboto-Bold.ttf".
 */
package com.dratevia.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratevia.android.R;

public class RobotoTextView extends TextView {

    private String fontFamily;

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * This constructor skips init, so views built in code keep the default typeface and caps
     * setting.
     */
    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);

        this.setAllCaps(false);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);

            // index 1 of customfont holds the font family name
            switch (attr) {
                case 1:
                    this.setFontFamily(a.getString(attr));
                    break;
            }
        }
        a.recycle();
        // Attributes are still read in the layout editor, but the asset is loaded only at runtime.
        if (!isInEditMode()) {
            try {
                if (this.getFontFamily() == null) {
                    this.setFontFamily("Roboto-Regular");
                }
                this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), this.getFontFamily() + ".ttf"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
