/*
 * A Button that loads its typeface from an .otf asset under fonts/, named by the customfont
 * styleable attribute. When no name is given it uses Roboto-Regular, so the asset path becomes
 * "fonts/Roboto-Regular.otf".
 */
package com.dratevia.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dratevia.android.R;

public class RobotoButton extends Button {

    private String fontFamily;

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }


    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The font is not loaded in the layout editor.
        if (!isInEditMode()) {
            init(context, attrs);
        }

    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
        // Reset so that, without the attribute, the value stays null and the default name applies.
        this.fontFamily = null;
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);

            // index 1 of customfont holds the font family name
            switch (attr) {
                case 1:
                    this.fontFamily = a.getString(attr);
                    break;
            }
        }
        // The TypedArray is released only after its one value has been read.
        a.recycle();

        if (!isInEditMode()) {
            try {
                if (this.getFontFamily() == null) {
                    this.setFontFamily("Roboto-Regular");
                }
                this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" +
                        this.fontFamily + ".otf"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
