/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.widget.GFImageView (the GalleryFinal SDK is
 * not served): the ImageView that ImageLoader.displayImage fills.
 */
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GFImageView extends ImageView {

    public GFImageView(Context context) {
        super(context);
    }

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
