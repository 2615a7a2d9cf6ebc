/*
 * Serves as the base Android activity that keeps an "unsent records" badge current and handles
 * shared lifecycle chores. onCreate registers the activity with AppManagerTools, derives TAG and
 * fills the badge from three local queries. It then registers dataReceiver, so a later broadcast
 * triggers updataLoadCount, which also stores the total in the shared AppData.unLoadCount.
 * onResume and onPause report page start and end to MobclickAgent. onDestroy unregisters the
 * receiver, runs the subclass hook onDest, dismisses any progress dialog and swaps in an empty
 * layout.
 */
package com.pelvaro.pda.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.SortingEntity;
import com.pelvaro.pda.logic.FocusTrayLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.logic.SortingOperatingLogic;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends Activity
{
    /**
     * Replaced in onCreate by the class name from its last dot onward, so it keeps the dot:
     * "com.pelvaro.pda.activity.MainActivity" becomes ".MainActivity".
     */
    public String TAG = "BaseActivity";
    /**
     * Stays null when the current layout has no R.id.unsend_count, so every method that uses it
     * checks for null first.
     */
    private TextView unsend_count_tv;

    /**
     * Any "com.pelvaro.pda.UpDataUnLoadCount" broadcast recounts unsent records and refreshes the
     * badge.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updataLoadCount();
        }
    };

    /**
     * Closes the screen; the View argument is not used.
     */
    public void back(View view)
    {
        finish();
    }

    public void title(String name)
    {
        // The layout must contain R.id.title; otherwise findViewById returns null and setText
        // throws.
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(name);
    }

    /**
     * 未上传总数
     */
    public void unUploadCount()
    {
        // Returns before any query when there is no badge, and unlike updataLoadCount it does not
        // store the total in AppData.
        unsend_count_tv = (TextView) findViewById(R.id.unsend_count);
        if (unsend_count_tv == null)
        {
            return;
        }
        int count = ScanDataLogic.QueryCount("loadStatic = 0 or loadStatic=4");// 交接单装载
        List<FocusTrayEntity> list2 = FocusTrayLogic.queryAll("uploadStatus != 1"); // 集包装载
        List<SortingEntity> list3 = SortingOperatingLogic.queryAll("uploadStatus != 1"); // 分拣装载
        // Null lists count as zero. For example, 3 handover rows, 2 tray rows and 1 sorting row
        // give 6.
        int unUploadCount = count;
        if (list2 != null)
        {
            unUploadCount += list2.size();
        }
        if (list3 != null)
        {
            unUploadCount += list3.size();
        }

        // Appending "" turns the int into text; setText(int) would treat the number as a resource
        // id.
        unsend_count_tv.setText(unUploadCount + "");

    }

    // 隐藏未上传的数量
    public void hideUploadCount()
    {
        // Only hides a badge that an earlier lookup found.
        if (unsend_count_tv != null)
        {
            unsend_count_tv.setVisibility(View.GONE);
        }
    }

    /**
     * 更新未上传数量
     */
    public void updataLoadCount()
    {
        // The queries run even without a badge, so AppData.unLoadCount stays current for screens
        // that only call refreshUnLoadCount.
        if (unsend_count_tv == null)
        {
            unsend_count_tv = (TextView) findViewById(R.id.unsend_count);
        }
        int count = ScanDataLogic.QueryCount("loadStatic=0 or loadStatic=4");// 交接单装载
        List<FocusTrayEntity> list2 = FocusTrayLogic.queryAll("uploadStatus != 1"); // 集包装载
        List<SortingEntity> list3 = SortingOperatingLogic.queryAll("uploadStatus != 1"); // 分拣装载
        // A static total shared by all activities.
        AppData.unLoadCount = count;
        if (list2 != null)
        {
            AppData.unLoadCount += list2.size();
        }
        if (list3 != null)
        {
            AppData.unLoadCount += list3.size();
        }
        if (unsend_count_tv != null)
        {
            unsend_count_tv.setText(AppData.unLoadCount + "");
        }
    }

    /**
     * 更新未上传数量
     */
    public void refreshUnLoadCount()
    {
        // Runs no query and shows the last total stored by updataLoadCount.
        if (unsend_count_tv != null)
        {
            unsend_count_tv.setText(AppData.unLoadCount + "");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppManagerTools.getAppManager().addActivity(this);
        String name = getClass().getName();
        TAG = name.substring(name.lastIndexOf("."));
        // Runs before the receiver is registered, so the first count comes from here, not from a
        // broadcast.
        unUploadCount();
        // Logs under the literal tag "TAG", not under the TAG field.
        Log.i("TAG", name);

        register();
    }

    private void register()
    {
        /**
         * 注册广播，接收更新未上传数量的广播
         */

        IntentFilter myIntentFilter = new IntentFilter();
        // A sender must use exactly this action string to reach dataReceiver.
        myIntentFilter.addAction("com.pelvaro.pda.UpDataUnLoadCount");
        myIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Each onCreate registers once, and onDestroy unregisters once, keeping the pair balanced.
        registerReceiver(dataReceiver, myIntentFilter);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Uses the same simple class name as onResume, so page start and end match.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void finish()
    {
        Log.e("working", getLocalClassName() + ": finish");

        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        Log.e("working", getLocalClassName() + ":onDestroy");
        // Must pair with register(); unregistering a receiver that was never registered throws.
        unregisterReceiver(dataReceiver);
        super.onDestroy();
        // The subclass cleanup runs after the framework's onDestroy and before the progress dialog
        // is closed.
        onDest();
        // 关闭进度条
        Progress.dismissProgress();
        // Detaches the previous view hierarchy from the window.
        setContentView(R.layout.empty_content_view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // Skipping super.onKeyDown keeps Activity's default back handling from starting, so the
        // hardware back key does not close the screen.
        case KeyEvent.KEYCODE_BACK:
            return false;

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called once from onDestroy for subclass-specific cleanup.
     */
    protected abstract void onDest();
}
