package com.zalrotra.weatherinterface.tryfeaturetimer;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.BaseActivity;
import app.weather.CancelClickListener;
import app.weather.ClickHandler;
import app.weather.RemoteConfigManager;

/**
 * Lets the user try a premium feature for the remote "try_feature_timer_seconds": it counts the
 * seconds down and closes when they are over. Watching an ad (ClickHandler case 10) would extend
 * the try; no ad is ever found, so it only says so. The result stays RESULT_CANCELED.
 */
public class TryFeatureTimerActivity extends BaseActivity {

    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, getIntent());
        setContentView(R.layout.try_feature_timer_activity);

        final TextView textTimer = findViewById(R.id.textTimer);
        findViewById(R.id.btnWatchAd).setOnClickListener(new ClickHandler(this, 10));
        findViewById(R.id.btnClose).setOnClickListener(new CancelClickListener(this));

        final long seconds = RemoteConfigManager.getInstance().getTryFeatureTimerSeconds();
        textTimer.setText(String.valueOf(seconds));
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textTimer.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                textTimer.setText("0");
                finish();
            }
        };
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
