/*
 * Stand-in for com.flyco.roundview.RoundTextView (FlycoRoundView), which no registry serves: a plain
 * TextView that takes the same place in layouts. Its rounded background comes from the layout.
 */
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;

public class RoundTextView extends androidx.appcompat.widget.AppCompatTextView {

    public RoundTextView(Context context) {
        super(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
