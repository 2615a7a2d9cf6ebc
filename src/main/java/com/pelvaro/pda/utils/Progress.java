/*
 * Shows one app-wide loading dialog with an animated image and a message, held in static fields
 * shared by both show methods and dismissProgress. A show call while the dialog is visible does
 * nothing, not even update the text. showProgress builds a dialog the back key cannot cancel.
 * showCancelableProgress builds one whose back-key cancel releases the views and clears the shared
 * state. Whichever method creates the dialog fixes its cancel behaviour until pd is cleared.
 */
package com.pelvaro.pda.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pda.R;

/**
 * 功能描述 : dialog进度条
 */
public class Progress {

    private static ProgressDialog pd;
    private static ImageView spaceshipImage;
    private static Animation hyperspaceJumpAnimation;
    private static TextView tipTextView;
    private static LinearLayout layout;


    public static void showProgress(Activity activity, String txt) {
        if (pd == null || !pd.isShowing()) {
            if (StringUtils.isEmpty(txt)) {
                txt = "等待中···";
            }

            // The views and dialog are built once and reused until dismissProgress or a back-key cancel clears pd.
            if (pd == null) {
                View v = LayoutInflater.from(activity).inflate(R.layout.dialog,
                        null);
                layout = (LinearLayout) v.findViewById(R.id.dialog_view);
                spaceshipImage = (ImageView) v.findViewById(R.id.img);
                tipTextView = (TextView) v.findViewById(R.id.tipTextView);
                // 加载动画
                hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity,R.anim.loading_animation);
                pd = new ProgressDialog(activity,R.style.loading_dialog);
                pd.setCancelable(false);// 必须在show之前写，否则不起作用
				pd.setCanceledOnTouchOutside(false);
            }
            // The dialog width is two thirds of the screen width in pixels, e.g. a 720 px screen
            // gives 480 px.
            int width = activity.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            tipTextView.setText(txt);// 设置加载信息
            pd.setMessage(txt);
            // setContentView runs after show() so the custom layout replaces the content the
            // ProgressDialog installs when first shown.
            pd.show();
            pd.setContentView(layout,new LinearLayout.LayoutParams(width * 2/3,LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    public static void dismissProgress() {
        // Does nothing unless the dialog is showing. Otherwise it releases the views and nulls pd,
        // so the next show call inflates fresh ones.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            ReleaseResUtil.releaseView(spaceshipImage,tipTextView,layout);
            hyperspaceJumpAnimation = null;
            pd = null;
        }

    }
    public static void showCancelableProgress(Activity activity, String txt) {
        if (pd == null || !pd.isShowing()) {
            if (StringUtils.isEmpty(txt)) {
                txt = "等待中···";
            }
            if (pd == null) {
                View v = LayoutInflater.from(activity).inflate(R.layout.dialog,
                        null);
                layout = (LinearLayout) v.findViewById(R.id.dialog_view);
                spaceshipImage = (ImageView) v.findViewById(R.id.img);
                tipTextView = (TextView) v.findViewById(R.id.tipTextView);
                // 加载动画
                hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity,
                        R.anim.loading_animation);
                pd = new ProgressDialog(activity,R.style.loading_dialog);
                // setCancelable is left at its default here, so the back key can cancel this
                // dialog while outside touches are ignored.
                pd.setCanceledOnTouchOutside(false);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // This identity check stops a cancel from an earlier dialog from clearing
                        // a newer one stored in pd.
                        if (pd == dialog) {
                            ReleaseResUtil.releaseView(spaceshipImage,tipTextView,layout);
                            hyperspaceJumpAnimation = null;
                            pd = null;
                        }
                    }
                });
            }
            int width = activity.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            tipTextView.setText(txt);// 设置加载信息
            pd.setMessage(txt);
            pd.show();
            pd.setContentView(layout,new LinearLayout.LayoutParams(width * 2/3,LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

}
