package com.pelvaro.pda.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pda.R;

/**
 * 对话框工具类：showTips显示后返回对话框，其他show*方法返回的对话框由调用方show
 */
public class DialogUtil {

    /**
     * 绑托错误/货物差错行编辑的回调：区域码、实际件数、行号
     */
    public interface CallBack {
        void method(String text1, String text2, String index);
    }

    /**
     * 绑托错误行编辑的回调：实际件数、行号
     */
    public interface CallBack1 {
        void method1(String text1, String index);
    }

    /**
     * 两个按钮的系统提示框（已显示，封签/解签的校验提示不再另行show），positiveText按钮回调listener，negativeText按钮关闭
     */
    public static Dialog showTips(Activity activity, String title, String message, String positiveText,
                                  String negativeText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, listener);
        builder.setNegativeButton(negativeText, null);
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 确定/取消提示框（ok_btn/cancel_btn），两个按钮都交给listener处理，由listener关闭对话框
     */
    public static Dialog showTips2Button(Activity activity, String title, String message, View.OnClickListener listener) {
        return showTips2Button(activity, title, message, true, listener);
    }

    /**
     * 确定/取消提示框（ok_btn/cancel_btn）
     *
     * @param cancelable 是否可以用返回键/点击外部关闭
     */
    public static Dialog showTips2Button(Activity activity, String title, String message, boolean cancelable,
                                         View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.ok_dialog, null);
        TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
        Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
        Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
        message_tv.setText(message);
        btn_ok.setOnClickListener(listener);
        btn_cancel.setOnClickListener(listener);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.setView(view).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * 单按钮提示框，点击按钮关闭
     */
    public static Dialog showTipsOneButton(Activity activity, String title, String message) {
        return createOneButton(activity, title, message);
    }

    /**
     * 单按钮提示框，指定高度（像素），宽度为屏幕的3/4
     */
    public static Dialog showTipsOneButton(final Activity activity, String title, String message, final float height) {
        final AlertDialog dialog = createOneButton(activity, title, message);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                int width = DeviceUtil.getScreenW(activity);
                dialog.getWindow().setLayout(width * 3 / 4, (int) height);
            }
        });
        return dialog;
    }

    private static AlertDialog createOneButton(Activity activity, String title, String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.single_btn_dialog, null);
        TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
        Button btn_ok = (Button) view.findViewById(R.id.single_btn);
        message_tv.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        final AlertDialog dialog = builder.setView(view).create();
        dialog.setCancelable(false);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 货物差错：输入区域码和实际件数，确定后回调activity（实现CallBack）的method
     *
     * @param activity 实现DialogUtil.CallBack的界面
     * @param type     对话框类型（a：区域码+实际件数）
     * @param index    编辑的行号，原样回传
     */
    public static void showView(final Activity activity, String type, final String index) {
        LinearLayout layout = createLayout(activity);
        final EditText et_area = addEditText(activity, layout, "区域码", InputType.TYPE_CLASS_TEXT);
        final EditText et_piece = addEditText(activity, layout, "实际件数", InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle("请输入区域码和实际件数")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CallBack) activity).method(et_area.getText().toString().trim(),
                                et_piece.getText().toString().trim(), index);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 绑托错误：输入实际件数，确定后回调activity（实现CallBack1）的method1
     *
     * @param activity 实现DialogUtil.CallBack1的界面
     * @param type     对话框类型（b：实际件数）
     * @param index    编辑的行号，原样回传
     */
    public static void showView1(final Activity activity, String type, final String index) {
        LinearLayout layout = createLayout(activity);
        final EditText et_piece = addEditText(activity, layout, "实际件数", InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle("请输入实际件数")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CallBack1) activity).method1(et_piece.getText().toString().trim(), index);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static LinearLayout createLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        return layout;
    }

    private static EditText addEditText(Activity activity, LinearLayout layout, String hint, int inputType) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return editText;
    }
}
