/*
 * Stops a scan on a bill that is already signed. When isSinged is "Y", it shows a tip, plays the
 * abnormal-scan sound, turns scanning off on the activity and returns true. The tip dialog is kept
 * statically so releaseDialog can free it.
 */
package com.pelvaro.pda.utils.control;

import android.app.Activity;
import android.app.Dialog;

import com.pelvaro.pda.activity.LoadinghastaskscanActivity;
import com.pelvaro.pda.activity.UnLoadinghastaskscanActivity;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;

public class BillSignedTipsUtil {

	private static Dialog tipsDialog;

	public static boolean isBillSigned(Activity ctx,String isSinged,String scanType){
		boolean flag = false;
		if("Y".equals(isSinged)){
			tipsDialog = DialogUtil.showTipsOneButton(ctx, null, "该运单已签收，不可进行"+scanType+"扫描");
			tipsDialog.show();

			SoundAndVibratorUtil.playScanAbnormal();

			// ctx must be a LoadinghastaskscanActivity for "装车" and an
			// UnLoadinghastaskscanActivity otherwise, or the cast fails.
			if("装车".equals(scanType)) ((LoadinghastaskscanActivity)ctx).setbScan(false);
			else ((UnLoadinghastaskscanActivity)ctx).setbScan(false);

			flag = true;
		}
		return flag;
	}
	
	public static void releaseDialog(){
		ReleaseResUtil.releaseDialog(tipsDialog);
	}
	
	
	
}
