/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ImageLoader (the GalleryFinal SDK is not
 * served): the app supplies the loader that shows a picture file in the picker's image views.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
