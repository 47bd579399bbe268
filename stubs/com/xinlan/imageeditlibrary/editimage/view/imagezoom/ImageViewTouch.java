// Stand-in for com.xinlan.imageeditlibrary's ImageViewTouch (not served): the picture view under
// DrawActivity's paint layer (image_edit). It shows a bitmap as ImageViewTouchBase's display type says.
package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewTouch extends ImageViewTouchBase {
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
