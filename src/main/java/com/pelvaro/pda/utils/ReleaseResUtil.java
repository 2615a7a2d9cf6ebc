/*
 * Detaches listeners and frees bitmaps so views and other objects can be garbage-collected once
 * they are no longer used. releaseView sorts each view by type: image views lose their background
 * bitmap, adapter views their item listeners, and other views their click listener. Each remaining
 * helper null-checks and clears one kind of object.
 */
package com.pelvaro.pda.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelvaro.pda.interf.AneBaseAdapterInterf;

import java.util.List;
import java.util.Map;

public class ReleaseResUtil
{
    /**
     * 资源释放函数，字符串与基本数据类型不需要处理
     *
     * @param views
     */
    public static void releaseView(View... views)
    {
        try
        {
            // One try surrounds the whole loop, so an exception stops the remaining views from
            // being released. Null entries are skipped.
            for (View view : views)
            {
                if (view != null)
                {
                    if (view instanceof ImageView)
                    {
                        releaseImageView((ImageView)view);
                    }else if(view instanceof AdapterView ){
                        releaseOnItemClickListener(view);
                    }else
                    {
                        releaseOnClickListener(view);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void releaseOnClickListener(View view)
    {
        if (view != null)
        {
            view.setOnClickListener(null);
        }
    }

    private static void releaseOnItemClickListener(View view)
    {
        if (view != null && view instanceof AdapterView)
        {
            ((AdapterView)view).setOnItemClickListener(null);
            ((AdapterView)view).setOnItemLongClickListener(null);
        }
    }


    public static void releaseHandler(Handler handler)
    {
        if (handler !=null)
        {
            // Passing null removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static void releaseBitmap(Bitmap bitmap)
    {
        // Skipping bitmaps already recycled makes repeated release calls harmless.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }

    public static void releaseImageView(ImageView image)
    {
        releaseImageViewNotNull(image);
    }

    public static void releaseImageViewNotNull(ImageView image)
    {
        try
        {
            // The cast below throws for a background that is not a BitmapDrawable. The catch then
            // prints it and the view is left unchanged.
            if (image != null && image.getBackground() != null)
            {
                BitmapDrawable bd = (BitmapDrawable)image.getBackground();
                // The background is removed before the bitmap is recycled so the view never draws
                // a recycled bitmap. The click listener is cleared only when a background existed.
                image.setBackgroundResource(0);
                bd.setCallback(null);
                releaseBitmap(bd.getBitmap());
                image.setOnClickListener(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 清空列表
     *
     * @param list
     */
    public static void releaseList(List list)
    {
        if (list != null)
        {
            try
            {
                // clear() can throw, for example on an unmodifiable list; the exception is caught
                // and printed.
                list.clear();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void releaseMap(Map map)
    {
        if (map != null)
        {
            try
            {
                map.clear();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void releaseAdapter(AneBaseAdapterInterf adapter)
    {
        if (adapter != null)
        {
            adapter.release();
        }
    }

    public static void releaseDialog(Dialog dialog)
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

}
