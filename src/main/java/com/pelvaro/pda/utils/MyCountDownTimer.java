/*
 * Counts down and writes the remaining time as minutes and seconds into a TextView, which must be
 * set through setTv before the timer starts.
 */
package com.pelvaro.pda.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountDownTimer extends CountDownTimer
{
    private TextView tv;

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 125000 ms gives 2 minutes and 5 seconds.
        int minute=(int) (millisUntilFinished/(1000*60));
        int s=(int) ((millisUntilFinished%(1000*60))/1000);
        tv.setText("倒计时："+minute+"分"+s+"秒");

    }

    @Override
    public void onFinish() {
        tv.setText("倒计时：0分0秒");
    }

    public TextView getTv() {
        return tv;
    }

    public void setTv(TextView tv) {
        this.tv = tv;
    }
}
