/*
 * Shows the first weather alert of the response held by ApplicationExtender, with its title,
 * description and formatted expiry time, under a toolbar titled from the alerts string.
 */
package com.fenladex.yian.weatherit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

public class AlertActivity extends AppCompatActivity {

    WeatherResponse weatherResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        // Read once at creation; the response must already be stored and must hold at least one
        // alert, because updateUI indexes it directly.
        weatherResponse = ApplicationExtender.getInstance().getWeatherResponse();

        initiliazeToolbar();
        updateUI();
    }

    private void updateUI() {
        TextView alertTitleTextView = (TextView)findViewById(R.id.alert_title_text_view);
        alertTitleTextView.setText(weatherResponse.getAlerts().get(0).getTitle());

        TextView alertSummaryTextView = (TextView)findViewById(R.id.alert_summary_text_view);
        alertSummaryTextView.setText(weatherResponse.getAlerts().get(0).getDescription());

        TextView alertExpiresAtTextView = (TextView)findViewById(R.id.alert_expires_at_text_view);
        // The raw expires value goes through UIUpdater for display; only alert 0 is ever shown,
        // even when several exist.
        alertExpiresAtTextView.setText(UIUpdater.UpdateExpiresAt(weatherResponse.getAlerts().get(0).getExpires()));
    }

    private void initiliazeToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.alerts);
    }
}
