/*
 * Builds modal Android dialogs from one validation layout and returns each unshown, for the caller
 * to show. Every factory inflates the layout and finds two buttons, a tip text and an input box.
 * It wires the buttons to close the same Dialog instance and sets the layout's inner container as
 * the content. The first button either dismisses at once or only when the typed text equals the
 * code quoted in the tip, and the second button only hides the dialog. setCancelable(false) stops
 * the back key from closing these dialogs, so the buttons do.
 */
package com.pelvaro.pda.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pda.R;

/**
 * 功能描述 : 工具
 */
public class HandelUtil {

    /**
     * 提交验证对话框，输入验证码后才可关闭
     *
     * @param context
     * @param width  自定义宽度值
     * @param height 自定义高度值
     * @return
     */
    public static Dialog submitDialog(Context context, int width, int height) {
        // 获取Dialog布局
        final View v = LayoutInflater.from(context).inflate(R.layout.validation,
                null);
        // 提示内容
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.validationshow);
        Button q_d = (Button) v.findViewById(R.id.q_d);
        Button q_x = (Button) v.findViewById(R.id.q_x);
        TextView tv = (TextView) v.findViewById(R.id.tv);
        // The tip text quotes the exact string the confirm listener compares against, so the two
        // must be changed together.
        tv.setText("有未同步的子单，确定提交请输入:159357");
        EditText validation = (EditText) v.findViewById(R.id.validation);
        // 禁止弹出软键盘
        validation.setInputType(InputType.TYPE_NULL);
        // The dialog is created before the listeners because both anonymous classes capture this
        // final reference to close it.
        final Dialog staskDialog = new Dialog(context, R.style.loading_dialog);
        // The listener captures this final copy of the input box and reads its text at click time,
        // not now.
        final EditText finalValidation = validation;
        q_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match is exact and case- and space-sensitive. Empty input or any other text,
                // such as the code with a trailing space, leaves the dialog open with no feedback.
                if (finalValidation.getText().toString().equals("159357")) {
                    staskDialog.dismiss();
                }

            }
        });
        q_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the dialog attached and does not fire an OnDismissListener, unlike
                // dismiss(). A caller can therefore tell a cancel from a successful confirm, and
                // can show the same dialog again.
                staskDialog.hide();
            }
        });
        // 点击其他地方时，对话框不消失
        staskDialog.setCancelable(false);
        // The content is the inner container, sized by the caller's width and height in pixels,
        // not the inflated root.
        staskDialog.setContentView(layout, new LinearLayout.LayoutParams(
                width, height));

        return staskDialog;

    }

    /**
     * 验证对话框，输入验证码后才可关闭
     *
     * @param context
     * @return
     */
    public static Dialog ca(Context context) {
        // 获取Dialog布局
        final View v = LayoutInflater.from(context).inflate(R.layout.validation,
                null);
        // 提示内容
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.validationshow);
        Button q_d = (Button) v.findViewById(R.id.q_d);
        Button q_x = (Button) v.findViewById(R.id.q_x);
        // No tip text is set here, so the tip view keeps whatever the layout defines. Apart from
        // that and the size, this matches submitDialog.
        EditText validation = (EditText) v.findViewById(R.id.validation);
        // 禁止弹出软键盘
        validation.setInputType(InputType.TYPE_NULL);
        final Dialog staskDialog = new Dialog(context, R.style.loading_dialog);
        final EditText finalValidation = validation;
        q_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (finalValidation.getText().toString().equals("159357")) {
                    staskDialog.dismiss();
                }

            }
        });
        q_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staskDialog.hide();
            }
        });
        // 点击其他地方时，对话框不消失
        staskDialog.setCancelable(false);
        // Full width and a height that wraps the content, instead of caller-given sizes.
        staskDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return staskDialog;

    }

    /**
     * 验证对话框，输入验证码后才可关闭
     *
     * @param context
     * @return
     */
    public static Dialog caa(Context context) {
        // 获取Dialog布局
        final View v = LayoutInflater.from(context).inflate(R.layout.validation,
                null);
        // 提示内容
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.validationshow);
        Button q_d = (Button) v.findViewById(R.id.q_d);
        Button q_x = (Button) v.findViewById(R.id.q_x);
        // Unlike ca, this leaves the input type as the layout sets it, so the soft keyboard is not
        // suppressed. The code check below is the same.
        EditText validation = (EditText) v.findViewById(R.id.validation);
        final Dialog staskDialog = new Dialog(context, R.style.loading_dialog);
        final EditText finalValidation = validation;
        q_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (finalValidation.getText().toString().equals("159357")) {
                    staskDialog.dismiss();
                }

            }
        });
        q_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staskDialog.hide();
            }
        });
        // 点击其他地方时，对话框不消失
        staskDialog.setCancelable(false);
        staskDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return staskDialog;

    }

    /**
     * 提交任务确认对话框
     *
     * @param context
     * @return
     */
    public static Dialog tijiaoDialog(Context context) {
        // 获取Dialog布局
        final View v = LayoutInflater.from(context).inflate(R.layout.validation,
                null);
        TextView tv = (TextView) v.findViewById(R.id.tv);
        tv.setText("确定提交此任务,提交后不可继续扫描");
        // 提示内容
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.validationshow);
        Button q_d = (Button) v.findViewById(R.id.q_d);
        Button q_x = (Button) v.findViewById(R.id.q_x);
        EditText validation = (EditText) v.findViewById(R.id.validation);
        // The input box is hidden and the confirm listener checks nothing, so this is a plain
        // confirm/cancel dialog.
        validation.setVisibility(View.GONE);
        final Dialog staskDialog = new Dialog(context, R.style.loading_dialog);
        q_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without any check, while the cancel listener below only hides.
                staskDialog.dismiss();
            }
        });
        q_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staskDialog.hide();
            }
        });
        // 点击其他地方时，对话框不消失
        staskDialog.setCancelable(false);
        staskDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return staskDialog;

    }


    /**
     * 提交任务确认对话框，输入验证码后才可关闭
     *
     * @param context
     * @return
     */
    public static Dialog tijiaoDialog2(Context context) {
        // 获取Dialog布局
        final View v = LayoutInflater.from(context).inflate(R.layout.validation,
                null);
        TextView tv = (TextView) v.findViewById(R.id.tv);
        // This tip also quotes the code that the confirm check compares against.
        tv.setText("确定提交此任务,提交后不可扫描，未同步的子单将会丢失,请输入:159357");
        // 提示内容
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.validationshow);
        Button q_d = (Button) v.findViewById(R.id.q_d);
        Button q_x = (Button) v.findViewById(R.id.q_x);
        // The input box stays visible with its layout input type, so the code must be typed to
        // confirm.
        EditText validation = (EditText) v.findViewById(R.id.validation);
        final Dialog staskDialog = new Dialog(context, R.style.loading_dialog);
        final EditText finalValidation = validation;
        q_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (finalValidation.getText().toString().equals("159357")) {
                    staskDialog.dismiss();
                }

            }
        });
        q_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staskDialog.hide();
            }
        });
        // 点击其他地方时，对话框不消失
        staskDialog.setCancelable(false);
        staskDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return staskDialog;

    }

}
