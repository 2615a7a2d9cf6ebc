/*
 * Shows one day's sorting count for the current site and employee. The date changes through the
 * previous/next buttons or through a calendar that appears when the date label is tapped. Each
 * change updates selectDate and the label, then calls querySortStatisticsCount, which posts a
 * request and writes the returned count, or "0", into the count view. The isBusy flag is set while
 * a request is out and cleared in every callback and on exception. While it is set, further date
 * changes are blocked until an answer arrives. Opening the screen queries the current day once.
 */
package com.pelvaro.pda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.SortStaticsRequestBean;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;

/**
 * 分拣统计
 */
public class SortingStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Opens this screen from any context with no extras; the date to query is set inside the
     * activity.
     */
    public static void startAc(Context ctx) {
        Intent intent = new Intent(ctx, SortingStatisticsActivity.class);
        ctx.startActivity(intent);
    }

    private TextView tv_left;
    private Button btn_pre;
    private Button btn_next;
    private TextView tv_date_display;
    private CalendarView picker;
    /**
     * Date text sent as the sort time and shown in the label; written by initData, the calendar
     * listener and preOrNextLogic.
     */
    private String selectDate;
    private TextView tv_statistics_count;
    /**
     * 查询进行中时不允许切换日期
     */
    private boolean isBusy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting_statistics);
        // initView must run first because initData and initListener both use the views it looks
        // up.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes a message naming the section and page on every resume, not only on first
        // creation.
        AneMqFactory.getInstance().publishMessage(this, "分拣作业", "分拣统计");
    }

    private void initView() {
        title("分拣统计");
        tv_left = findViewById(R.id.tv_left);
        btn_pre = findViewById(R.id.btn_pre);
        btn_next = findViewById(R.id.btn_next);
        tv_date_display = findViewById(R.id.tv_date_display);
        tv_statistics_count = findViewById(R.id.tv_statistics_count);
        picker = (CalendarView) findViewById(R.id.view_date_picker);
    }

    private void initData() {
        // Starts from the current day, and keeps the calendar hidden until the date label is
        // tapped.
        selectDate = TimeUtils.getCurrentTimeInStringByDay();
        tv_date_display.setText(selectDate);
        picker.setVisibility(View.GONE);
        querySortStatisticsCount();
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        btn_pre.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_date_display.setOnClickListener(this);
        picker.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // A pick made while a query is running is refused and selectDate stays unchanged.
                if (isBusy) {
                    ToastTools.show(SortingStatisticsActivity.this, "请稍后再试");
                    return;
                }
                // CalendarView months are zero-based, so one is added and both parts are
                // zero-padded; month 0 and day 5 give "-01-05".
                selectDate = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", dayOfMonth);
                tv_date_display.setText(selectDate);
                // Hides the calendar once a day is chosen, so the count view is visible again.
                picker.setVisibility(View.GONE);
                querySortStatisticsCount();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pre:
                preOrNextLogic(-1);
                break;
            case R.id.btn_next:
                preOrNextLogic(+1);
                break;
            case R.id.tv_date_display:
                // Tapping the date label toggles the calendar between shown and hidden.
                if (picker.getVisibility() != View.VISIBLE) {
                    picker.setVisibility(View.VISIBLE);
                } else {
                    picker.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_left:
                // The left title view acts as back and finishes this activity through the app
                // manager.
                AppManagerTools.getAppManager().finishActivity(this);
                break;
        }
    }

    @Override
    protected void onDest() {
        selectDate = null;
        ReleaseResUtil.releaseView(tv_left, btn_pre, btn_next, tv_date_display, tv_statistics_count, picker);
        // Cancels any queued request under this tag, since the callbacks below write to the views
        // released just above.
        VolleyUntil.cancelRequest("sortSumQueryService");
    }

    /**
     * addDay is -1 for the previous button and +1 for the next button; the busy check matches the
     * one in the calendar listener.
     */
    private void preOrNextLogic(int addDay) {
        if (isBusy) {
            ToastTools.show(this, "请稍后再试");
            return;
        }
        // TimeUtils shifts the current date text by addDay and returns new text in the same form.
        selectDate = TimeUtils.getPreOrNextDate(selectDate, addDay);
        tv_date_display.setText(selectDate);
        // Moves the calendar to the new day by parsing the text to milliseconds, so it matches the
        // label when next opened.
        picker.setDate(TimeUtils.parseDate(selectDate, TimeUtils.DATE_FORMAT_DATE).getTimeInMillis());
        if (picker.getVisibility() == View.VISIBLE) {
            picker.setVisibility(View.GONE);
        }
        querySortStatisticsCount();
    }

    private void querySortStatisticsCount() {
        // With no network, it returns before isBusy is set, so the date controls stay usable.
        if (!NetWorkTools.isNetAvailable(this)) {
            ToastTools.show(this, "网络连接异常，请检查网络！");
            return;
        }
        try {
            // Marks a query as running before the request is built, so date changes are refused
            // until a callback or the catch clears it.
            isBusy = true;
            Progress.showProgress(SortingStatisticsActivity.this, null);
            SortStaticsRequestBean sortStaticsRequestBean = new SortStaticsRequestBean();
            sortStaticsRequestBean.setSiteCode(AppData.getInstance().getSiteCode());
            // The request carries the site code, the logged-in user's employee number and the
            // selected date.
            sortStaticsRequestBean.setSortUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
            sortStaticsRequestBean.setSortTime(selectDate);
            Api.SortStaticsticsService(sortStaticsRequestBean, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    isBusy = false;
                    Progress.dismissProgress();
                    ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                    // A result flag of 1 counts as success, and responseStr is shown as the count;
                    // any other flag shows the failure reason and "0".
                    if (resultBean.getResultFlag().intValue() == 1) {
                        if (!StringUtils.isEmpty(resultBean.getResponseStr())) {
                            tv_statistics_count.setText(resultBean.getResponseStr());
                        } else {
                            // A successful but empty response is shown as a count of zero.
                            tv_statistics_count.setText("0");
                        }
                    } else {
                        ToastTools.show(SortingStatisticsActivity.this, resultBean.getFailureReason());
                        tv_statistics_count.setText("0");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isBusy = false;
                    Progress.dismissProgress();
                    tv_statistics_count.setText("0");
                    // Shows the error's text, or a generic network message when no error object is
                    // given.
                    if (volleyError != null) {
                        ToastTools.show(SortingStatisticsActivity.this, volleyError.toString());
                    } else {
                        ToastTools.show(SortingStatisticsActivity.this, "网络连接异常，请检查网络！");
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request clears the busy state and progress
            // the same way the callbacks do.
            isBusy = false;
            Progress.dismissProgress();
            tv_statistics_count.setText("0");
            e.printStackTrace();
        }
    }
}
