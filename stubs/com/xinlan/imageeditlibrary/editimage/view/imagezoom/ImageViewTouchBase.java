// Stand-in for com.xinlan.imageeditlibrary's zoomable image view base (not served): only the display
// type DrawActivity sets. FIT_TO_SCREEN scales the picture to fit the view, centred, keeping its ratio.
package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class ImageViewTouchBase extends ImageView {
    public enum DisplayType {
        FIT_TO_SCREEN
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayType(DisplayType type) {
        if (type == DisplayType.FIT_TO_SCREEN) {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }
}
