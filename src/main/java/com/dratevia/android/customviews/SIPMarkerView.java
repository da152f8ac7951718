package com.dratevia.android.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.dratevia.android.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/**
 * A chart marker for MPAndroidChart that shows the highlighted entry's value in tvContent and sits
 * centred above the touched point. Candle entries show their high value, and all other entries
 * show their value on two labelled lines.
 */
public class  SIPMarkerView extends MarkerView {

    private TextView tvContent;

    public SIPMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // tvContent must exist in the layout passed as layoutResource.
        tvContent = (TextView) findViewById(R.id.tvContent);

    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // The value is formatted with zero decimal digits and thousands separators turned on.
            tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {

            // Both labelled lines show the same e.getVal(); System.lineSeparator needs API 19,
            // which matches the KITKAT target.
            tvContent.setText("My Campus Rank : " + Utils.formatNumber(e.getVal(), 0, true) + System.lineSeparator() + "My Dratevia Rank : " + Utils.formatNumber(e.getVal(), 0, true));
        }
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Shifting up by the full height puts the marker's bottom edge at the point, so it is
        // drawn above it.
        return -getHeight();
    }
}
