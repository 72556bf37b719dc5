/*
 * Measures as a plain ImageView, then forces the height to the measured width.
 */
package com.selririx.android.uicommons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height always equals its width.
 */
public class SliqSquareImageView extends ImageView {

    public SliqSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from super's measure, so a 200 px width gives 200x200 whatever the
        // height spec asked for.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
