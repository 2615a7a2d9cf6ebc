/*
 * Splash screen that waits one second, runs a countdown view from 3, then opens MainActivity and
 * finishes itself. Back and Home key presses are not passed to the base handler while it is shown.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.view.CountdownView;

public class SplashActivity extends BaseActivity {
    private ImageView iv_splash;//启动图
    private CountdownView jump_button;//倒计时


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        startCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For HOME and BACK, false is returned before super.onKeyDown is reached, so the base key
        // handling never runs for them.
        switch (keyCode) {

            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDest() {
    }

    private void initView() {
        iv_splash = findViewById(R.id.iv_splash);
        jump_button = findViewById(R.id.jump_button);
    }

    /**
     * Starts MainActivity first, then finishes the splash through the app manager; an exception is
     * only printed, and the splash stays open.
     */
    private void toNextActivity() {

        try {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            AppManagerTools.getAppManager().finishActivity(SplashActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        // The count is set to 3 now, but counting only begins 1000 ms later, through a Handler
        // created on this thread.
        jump_button.setCountNum(3);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jump_button.start();
            }
        }, 1000);
        // The finish listener is registered before the delayed start runs, so it is in place when
        // the countdown ends.
        jump_button.setOnCountdownListener(new CountdownView.OnCountdownListener() {
            @Override
            public void onFinish() {
                // Hides the countdown view before leaving, so it does not show again during the
                // transition.
                jump_button.setVisibility(View.GONE);
                toNextActivity();
            }
        });
    }

}
