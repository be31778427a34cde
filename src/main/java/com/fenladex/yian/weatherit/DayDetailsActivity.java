/*
 * Shows one day of the daily forecast on its own screen. The day index comes from the
 * daily_card_position extra set by DailyCardAdapter, and the address and weather response come
 * from ApplicationExtender. onCreate sets up the toolbar first. updateNowUI then fills the
 * locality, icon, background, dashboard values and summary for that day, and wires the floating
 * button that shows or hides the extra detail rows.
 */
package com.fenladex.yian.weatherit;

import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

public class DayDetailsActivity extends AppCompatActivity {

    /**
     * updateNowUI replaces both fields whenever it receives a non-null response.
     */
    Address address;
    WeatherResponse weatherResponse;
    ImageView backgroundImageView;
    /**
     * Index into the daily data list; it must be within that list's size.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_details);

        // Null when the activity is recreated after the process was killed; the screen then
        // stays empty.
        weatherResponse = ApplicationExtender.getInstance().getWeatherResponse();
        address = ApplicationExtender.getInstance().getAddress();
        // Without the extra, 0 is used, which selects the first day of the list.
        position = getIntent().getIntExtra("daily_card_position",0);

        // Runs before updateNowUI but after the response is read, since the title needs the day
        // name.
        initiliazeToolbar();

        updateNowUI(address, weatherResponse);
    }

    private void initiliazeToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // The title is the weather_for string followed directly by the day name, with no separator
        // added. Without a response there is no day to name.
        if (weatherResponse != null) {
            actionBar.setTitle(getString(R.string.weather_for) + UIUpdater.UpdateNameOfDay(weatherResponse.getDaily().getData().get(position)));
        }
    }

    /**
     * Called only from updateNowUI, so the button gets a listener only after data has been shown.
     */
    private void initializeFab(){
        final FloatingActionButton fab = ((FloatingActionButton)findViewById(R.id.daily_detail_fab));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout dailySecondDetailLayout = (LinearLayout)findViewById(R.id.daily_second_row_details);
                LinearLayout dailyThirdDetailLayout = (LinearLayout)findViewById(R.id.daily_third_row_details);
                TextView summaryTextiew = (TextView)findViewById(R.id.daily_summary_text_view);

                // The second row's visibility decides the state of all three views, so they switch
                // together: if it is gone, all become visible and the button shows the up arrow;
                // otherwise all are hidden and the down arrow returns. The first state depends on
                // the layout.
                if(dailySecondDetailLayout.getVisibility() == View.GONE){
                    dailySecondDetailLayout.setVisibility(View.VISIBLE);
                    dailyThirdDetailLayout.setVisibility(View.VISIBLE);
                    summaryTextiew.setVisibility(View.VISIBLE);
                    fab.setImageResource(R.drawable.icon__arrow_up);
                } else {
                    dailySecondDetailLayout.setVisibility(View.GONE);
                    dailyThirdDetailLayout.setVisibility(View.GONE);
                    summaryTextiew.setVisibility(View.GONE);
                    fab.setImageResource(R.drawable.icon_down_arrow);
                }
            }
        });
    }

    /**
     * Public, so it can be called again with fresh values; each call finds every view again and
     * rewrites it for the current position. With a null response nothing changes and the button
     * stays without a listener.
     */
    public void updateNowUI(Address address ,WeatherResponse weatherResponse){
        if(weatherResponse != null){
            this.weatherResponse = weatherResponse;
            this.address = address;

            TextView locaityTextView = (TextView)findViewById(R.id.daily_locality_text_view);
            // The address must be non-null whenever the response is; a null locality gives empty
            // text.
            locaityTextView.setText(address.getLocality());
            locaityTextView.setVisibility(View.VISIBLE);

            TextView currentTemperatureTextView = (TextView)findViewById(R.id.daily_apparent_temperature_text_view);
            // The temperature and wind calls take this activity as context for UIUpdater's
            // formatting; the other fields take only the data point.
            currentTemperatureTextView.setText(UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(position),this));
            currentTemperatureTextView.setVisibility(View.VISIBLE);

            ImageView iconImageHolder = (ImageView)findViewById(R.id.daily_icon_image_holder);
            iconImageHolder.setImageResource(UIUpdater.UpdateWeatherIcon(weatherResponse.getDaily().getData().get(position)));
            iconImageHolder.setVisibility(View.VISIBLE);

            // Stored in a field, unlike the other views, so it can be reached outside this method.
            backgroundImageView = (ImageView)findViewById(R.id.daily_background_image_holder);
            backgroundImageView.setImageResource(UIUpdater.UpdateBackgroundImage(weatherResponse.getDaily().getData().get(position)));
            backgroundImageView.setVisibility(View.VISIBLE);

            // The dashboard card is made visible once; the text views set after it get no
            // visibility change of their own.
            CardView dashboard = (CardView)findViewById(R.id.daily_dashboard);
            dashboard.setVisibility(View.VISIBLE);

            TextView maxTemperatureTextView = (TextView)findViewById(R.id.daily_max_temperature_text_view);
            maxTemperatureTextView.setText(UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(position),this));

            TextView minTemperatureTextView = (TextView)findViewById(R.id.daily_min_temperature_text_view);
            minTemperatureTextView.setText(UIUpdater.UpdateMinTemperature(weatherResponse.getDaily().getData().get(position),this));

            TextView apparentTemperatureTextView = (TextView)findViewById(R.id.daily_apparent_temperature_text_view2);
            apparentTemperatureTextView.setText(UIUpdater.UpdateApparentTemperature(weatherResponse.getDaily().getData().get(position),this));

            TextView rainProbabilityTextView = (TextView)findViewById(R.id.daily_rain_probability_text_view);
            rainProbabilityTextView.setText(UIUpdater.UpdateRainProbability(weatherResponse.getDaily().getData().get(position)));

            TextView cloudCoverageTextView = (TextView)findViewById(R.id.daily_cloud_coverage_text_view);
            cloudCoverageTextView.setText(UIUpdater.UpdateCloudCoverage(weatherResponse.getDaily().getData().get(position)));

            TextView humidityTextView = (TextView)findViewById(R.id.daily_humidity_text_view);
            humidityTextView.setText(UIUpdater.UpdateHumidity(weatherResponse.getDaily().getData().get(position)));

            TextView windSpeedTextView = (TextView)findViewById(R.id.daily_wind_text_view);
            windSpeedTextView.setText(UIUpdater.UpdateWindSpeed(weatherResponse.getDaily().getData().get(position),this));

            TextView sunriseTextView = (TextView)findViewById(R.id.daily_sunrise_text_view);
            sunriseTextView.setText(UIUpdater.UpdateSunrise(weatherResponse.getDaily().getData().get(position)));

            TextView sunsetTextView = (TextView)findViewById(R.id.daily_sunset_text_view);
            sunsetTextView.setText(UIUpdater.UpdateSunset(weatherResponse.getDaily().getData().get(position)));

            // The summary view is also one of the three views the button toggles, so it may be
            // hidden while its text is set.
            TextView summaryTextView = (TextView)findViewById(R.id.daily_summary_text_view);
            summaryTextView.setText(UIUpdater.UpdateSummary(weatherResponse.getDaily().getData().get(position)));

            // Set last, after every view it toggles has content.
            initializeFab();
        }
    }

}
