/*
 * Gathers helpers used by the screens: toast and loading-dialog creation, keyboard suppression for
 * scanner input, a digits-only input filter, network and number checks, duplicate detection,
 * conversion of stored date strings to millisecond strings, and the flow that abandons an offline
 * loading or unloading task. Most methods hand off to ToastTools, NetWorkTools or Android APIs.
 * backDialog touches shared state when its dialog is dismissed: AppData.unLoadCount, the local
 * database, cached preferences and the activity stack.
 */
package com.pelvaro.pda.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.HewbList;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {

    private static final Pattern NUM = Pattern.compile("^[0-9]+$");

    /**
     * 显示提示信息（消息在前，上下文在后）
     */
    public static void toast(String msg, Context context) {
        ToastTools.show(context, msg);
    }

    /**
     * 创建加载对话框（未显示，由调用方show）
     */
    public static Dialog createLoadingDialog(Context context) {
        return createLoadingDialog(context, "加载中...");
    }

    /**
     * 创建带提示信息的加载对话框（未显示，由调用方show）
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // The view found by R.id.dialog_view becomes the dialog content with explicit MATCH_PARENT
        // params. That view need not be the inflated root, which is inflated without a parent.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        // 加载动画
        spaceshipImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);// 不可以用返回键取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    /**
     * 输入框获取焦点时不弹出软键盘（使用PDA物理键盘和扫描输入）
     */
    public static void hideSoftInputMethod(Activity activity, EditText ed) {
        // Three steps apply: the window never opens the keyboard on its own, this field does not
        // open it on focus, and a keyboard already showing for the field is closed.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ed.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
        }
    }

    /**
     * 输入框只允许输入数字
     *
     * @return 当前内容是否为数字
     */
    public static boolean checkInputByNumber(EditText ed) {
        // setFilters replaces any filters already on the field, such as a length limit.
        ed.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only ASCII digits of the inserted text are kept, so pasting "12a3" yields "123".
                // Returning null when nothing was dropped tells the framework to accept the
                // original text unchanged.
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c >= '0' && c <= '9') {
                        sb.append(c);
                    }
                }
                // 全是数字时保留原输入
                return sb.length() == end - start ? null : sb.toString();
            }
        }});
        // The result reflects the text at the time of this call, not later input; an empty field
        // gives false.
        return isNum(ed.getText().toString());
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetWork(Context context) {
        return NetWorkTools.isNetAvailable(context);
    }

    /**
     * 是否为纯数字
     */
    public static boolean isNum(String str) {
        // Null and empty strings both give false, because the pattern needs at least one digit.
        return str != null && NUM.matcher(str).matches();
    }

    /**
     * 判断集合中的元素是否互不相同
     *
     * @return 没有重复元素时返回true，有重复时返回false
     */
    public static boolean hasSame(List<String> list) {
        if (list == null) {
            return false;
        }
        // Equal sizes mean no duplicates. ["a","b","a"] has size 3 but its set has 2, giving
        // false. A null list also gives false.
        return list.size() == new HashSet<String>(list).size();
    }

    /**
     * 把本地保存的时间（yyyy-MM-dd HH:mm:ss）转成毫秒数，作为同步接口的lastTime；
     * 已经是毫秒数或无法解析时原样返回
     */
    public static String paresDate(String date) {
        // Empty, null and digit-only values are treated as already converted and returned
        // unchanged.
        if (StringUtils.isEmpty(date) || isNum(date)) {
            return date;
        }
        try {
            // Parsing uses the device's default time zone, so the same stored text gives different
            // milliseconds in different zones.
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime());
        } catch (Exception e) {
            // On a parse failure the input string is returned as it came, so callers always get a
            // string back.
            e.printStackTrace();
            return date;
        }
    }

    /**
     * 当前时间（毫秒）
     */
    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 调试日志
     */
    public static void outLog(String msg) {
        android.util.Log.i("outLog", msg == null ? "null" : msg);
    }

    /**
     * 离线装卸车放弃：输入验证码159357后放弃本次扫描的子单，
     * 清除离线缓存，暂存任务再进入时还要删除暂存时保存的子单记录，然后关闭界面
     *
     * @param activity 离线装车/卸车界面
     * @param isPause  是否从暂存页面进来的
     * @param list     本次扫描的子单
     */
    public static void backDialog(final Activity activity, final boolean isPause, final List<HewbList> list) {
        // All cleanup below runs from the dismiss callback, never when the dialog is shown.
        Dialog dialog = HandelUtil.ca(activity);
        // 只有输入正确的验证码才会dismiss，取消只是hide
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any failure in the counter, database, cache or log steps is printed and
                // swallowed, so the screen is still closed afterwards.
                try {
                    if (list != null) {
                        // The counter drops by the number of abandoned sub-bills and is clamped at
                        // zero. A count of 3 with 5 items becomes 0, not -2.
                        AppData.unLoadCount = Math.max(0, AppData.unLoadCount - list.size());
                        // For a task resumed from the paused list, each sub-bill's stored HewbList
                        // row is deleted by hewbNo, one delete per item.
                        if (isPause) {
                            for (HewbList hewb : list) {
                                AppData.getDBInstance().deleteTitle("hewbNo = ?", new String[]{hewb.getHewbNo()},
                                        "com_pelvaro_pda_entiy_HewbList");
                            }
                        }
                    }
                    // 清除离线临时缓存
                    SPTools.getInstance().clear("offTaskData");
                    FileHandle.exportTxt("离线任务放弃，子单数：" + (list == null ? 0 : list.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When fewer than two activities are on the stack, MaininterfaceActivity is
                // started before this one finishes, so the user lands on the main screen.
                if (AppManagerTools.getAppManager().getActivityCount() < 2) {
                    activity.startActivity(new Intent(activity, MaininterfaceActivity.class));
                }
                AppManagerTools.getAppManager().finishActivity(activity);
            }
        });
        dialog.show();
    }
}
