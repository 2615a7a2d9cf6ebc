/*
 * Returns false after showing a long toast and focusing the field when accpFcId contains "分拨" and
 * the EditText is empty. A null field, an empty id or a filled field returns true.
 */
package com.pelvaro.pda.utils.space;

import android.content.Context;
import android.widget.EditText;

import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;

/**
 * 分拨中心剩余仓位判断
 */
public class SpaceUtil {
	/**
	 * 判断分拨中心，剩余仓位是否填写
	 * @param activity
	 * @param et
	 * @param accpFcId
	 * @return
	 */
	public static boolean spaceJudge(Context activity, EditText et, String accpFcId) {
		boolean result = true;
		if (!StringUtils.isEmpty(accpFcId) && accpFcId.contains("分拨") && et != null
				&& StringUtils.isEmpty(et.getText().toString())) {
			ToastTools.showLong(activity, "请输入剩余仓位！");
			et.requestFocus();
			return !result;
		}

		return result;
	}
}
