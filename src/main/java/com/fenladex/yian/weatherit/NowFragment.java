/*
 * Shows the current weather for one place and fills a dashboard of daily details once a forecast
 * exists. When the fragment's activity is created, createCountdownTimer reads the response and
 * address held by ApplicationExtender; if no response is there yet, it checks again about every
 * 100 ms and then hands both to updateNowUI. updateNowUI fills and reveals every view, then wires
 * the detail button and the tooltips, so it must run only while getView() is non-null.
 * onDestroyView cancels the pending check so no update reaches a view that is gone.
 */
package com.fenladex.yian.weatherit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import it.sephiroth.android.library.tooltip.Tooltip;

public class NowFragment extends Fragment {

    /**
     * Last response drawn by updateNowUI, set both there and by the timer before it calls
     * updateNowUI.
     */
    WeatherResponse mWeatherResponse;
    WeatherResponse weatherResponse;
    /**
     * Address paired with mWeatherResponse; its locality is the place name shown at the top.
     */
    Address mAddress;

    /**
     * Kept as a field rather than a local, and reassigned on each updateNowUI call to the current
     * view's background holder.
     */
    ImageView backgroundImageView;
    // The polling timer that waits for the response
    CountDownTimer countDownTimer;

    /**
     * Only inflates the layout; all data binding waits for createCountdownTimer, because the
     * response may not exist yet when the view is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching the view to container to the fragment manager, which is
        // what a fragment's returned view expects.
        View rootview = inflater.inflate(R.layout.fragment_now, container, false);

        return rootview;
    }

    /**
     * The view from onCreateView exists by now, so getView() inside updateNowUI is usable on the
     * immediate path where a response is already present.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starting here, rather than in onCreate, keeps the first UI update after the view exists;
        // onDestroyView stops it again, so each new view gets its own poll.
        createCountdownTimer();

    }

    /**
     * Only defers to the base class; no state is restored from savedInstanceState.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Precondition: when weatherResponse is non-null, address, getView(), getCurrently() and
     * getDaily() with at least one data entry must all be present, since each is used without a
     * check. A null response does nothing and leaves the views as they were. Calling it again
     * re-reads every view and replaces the listeners, so repeated calls do not stack handlers.
     */
    public void updateNowUI(Address address, WeatherResponse weatherResponse){

        //check for a null response
        if(weatherResponse != null){

            // Stored so the fragment keeps the drawn data even when called from outside the timer
            // path.
            mWeatherResponse = weatherResponse;
            mAddress = address;

            //current location
            TextView location = (TextView) getView().findViewById(R.id.locality_text_view);
            // Throws if address is null; only the response is checked above.
            location.setText(address.getLocality());
            location.setVisibility(View.VISIBLE);

            //current temperature
            TextView temperatureCurrent = (TextView) getView().findViewById(R.id.current_temperature_text_view);
            // Current temperature comes from the currently block, while most dashboard values
            // below come from the first daily entry.
            temperatureCurrent.setText(UIUpdater.UpdateCurrentTemperature(weatherResponse.getCurrently(), getContext()));
            temperatureCurrent.setVisibility(View.VISIBLE);

            //Icon notifying the current weather conditions
            ImageView weatherIcon = (ImageView) getView().findViewById(R.id.icon_image_holder);
            // UIUpdater returns a drawable resource id for the current conditions, which is passed
            // straight to setImageResource.
            weatherIcon.setImageResource(UIUpdater.UpdateWeatherIcon(weatherResponse.getCurrently()));
            weatherIcon.setVisibility(View.VISIBLE);

            //alert button
            //Flashing animation to indicate that an alert might be available
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            // Alpha goes from fully visible to invisible over 1000 ms; with REVERSE repeat it then
            // fades back over the next 1000 ms, so one full blink takes two seconds.
            animation.setDuration(1000);
            animation.setInterpolator(new AccelerateInterpolator());
            // INFINITE repeat keeps the blink running until the view is cleared or another
            // animation replaces it.
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);

            // Visibility is the only part gated on alerts: the blink and the click listener below
            // are attached whether or not getAlerts() is null.
            ImageView alertIcon = (ImageView) getView().findViewById(R.id.alert_image_view);
            //make sure that the alert is available
            if(weatherResponse.getAlerts()!=null){
                // A null alert list leaves the icon at whatever visibility the layout gives it; an
                // empty but non-null list still makes it visible.
                alertIcon.setVisibility(View.VISIBLE);

            }
            // Started after the visibility change so the blink applies to the icon as it is now
            // shown.
            alertIcon.startAnimation(animation);
            //if there is an alert show a clickable button to staert alert activity
            alertIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Opens AlertActivity with no extras, so that activity must find the alert
                    // data on its own.
                    Intent alertIntent = new Intent(getContext(), AlertActivity.class);
                    startActivity(alertIntent);
                }
            });

            //last update
            TextView lastUpdate = (TextView) getView().findViewById(R.id.last_update_time_text_view);
            // "???" is shown when nothing has been stored under "last_update_time" yet. The file
            // name and key must match wherever the time is written.
            SharedPreferences preferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            String time = preferences.getString("last_update_time", "???");
            // The label and stored time are joined with plain concatenation, so any spacing
            // between them has to live in the string resource or the stored value.
            lastUpdate.setText(getResources().getString(R.string.last_updated_at) + time);
            lastUpdate.setVisibility(View.VISIBLE);

            //background image
            backgroundImageView = (ImageView) getView().findViewById(R.id.background_image_holder);
            // Background follows the current conditions, the same source as the icon above.
            backgroundImageView.setImageResource(UIUpdater.UpdateBackgroundImage(weatherResponse.getCurrently()));
            backgroundImageView.setVisibility(View.VISIBLE);

            //dashboard
            CardView dashboard = (CardView) getView().findViewById(R.id.dashboard);
            // The card is revealed here even though its rows are filled below; all of this runs on
            // the UI thread in one pass, so the partly filled card is never drawn.
            dashboard.setVisibility(View.VISIBLE);

            //first row of the dashboard
            //max temperature
            TextView tempMax = (TextView) getView().findViewById(R.id.max_temperature_text_view);
            // Index 0 of the daily data is taken as today; max, min, rain, clouds, humidity, wind,
            // sunrise, sunset and summary all read this same entry.
            tempMax.setText(UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(0), getContext()));

            //min temperature
            TextView tempMin = (TextView) getView().findViewById(R.id.min_temperature_text_view);
            tempMin.setText(UIUpdater.UpdateMinTemperature(weatherResponse.getDaily().getData().get(0), getContext()));

            //apparent temperature
            TextView tempApparent = (TextView) getView().findViewById(R.id.apparent_temperature_text_view);
            // Apparent temperature is the one first-row value taken from currently rather than
            // from the daily entry.
            tempApparent.setText(UIUpdater.UpdateApparentTemperature(weatherResponse.getCurrently(), getContext()));

            //rain probability
            TextView rainProbability = (TextView) getView().findViewById(R.id.rain_probability_text_view);
            rainProbability.setText(UIUpdater.UpdateRainProbability(weatherResponse.getDaily().getData().get(0)));

            //second row of the dashboard
            //cloud coverage
            TextView cloudCoverage = (TextView) getView().findViewById(R.id.cloud_coverage_text_view);
            cloudCoverage.setText(UIUpdater.UpdateCloudCoverage(weatherResponse.getDaily().getData().get(0)));

            //humidity
            TextView humidity = (TextView) getView().findViewById(R.id.humidity_text_view);
            humidity.setText(UIUpdater.UpdateHumidity(weatherResponse.getDaily().getData().get(0)));

            //wind speed
            TextView windSpeed = (TextView) getView().findViewById(R.id.wind_text_view);
            windSpeed.setText(UIUpdater.UpdateWindSpeed(weatherResponse.getDaily().getData().get(0), getContext()));

            //third row of the dashboard
            //sunrise time
            TextView sunrise = (TextView) getView().findViewById(R.id.sunrise_text_view);
            // Sunrise and sunset sit in the third row, which the detail button shows or hides
            // together with the second row and the summary.
            sunrise.setText(UIUpdater.UpdateSunrise(weatherResponse.getDaily().getData().get(0)));

            //sunset time
            TextView sunset = (TextView) getView().findViewById(R.id.sunset_text_view);
            sunset.setText(UIUpdater.UpdateSunset(weatherResponse.getDaily().getData().get(0)));

            TextView summaryTextView = (TextView) getView().findViewById(R.id.summary_text_view);
            // The summary shares its visibility with the second and third rows; initializeFab
            // toggles all three as one group.
            summaryTextView.setText(UIUpdater.UpdateSummary(weatherResponse.getDaily().getData().get(0)));



            //initialise the fab and the tooltips

            initializeFab();
            // Listeners are attached only after a response is drawn, so taps before data arrives
            // do nothing.
            intializeToolTips();

        }

    }

    /**
     *
     * The initializeFab method controls the fab that expands and retracts the amount of details displayed.
     */
    private void initializeFab(){

        // Final so the click listener below can swap this same button's icon.
        final FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.detail_fab);

        // The views are looked up on each click rather than once, so the handler always acts on
        // whatever getView() returns at that moment.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout secondRowLayout = (LinearLayout) getView().findViewById(R.id.second_row_details);
                LinearLayout thridRowLayout = (LinearLayout) getView().findViewById(R.id.third_row_details);
                TextView summaryTextView = (TextView) getView().findViewById(R.id.summary_text_view);

                //expand more details
                if(secondRowLayout.getVisibility() == View.GONE){
                    // The second row's visibility is the single switch for both branches; the
                    // third row and summary are assumed to always match it. If they drifted apart,
                    // a click would set all three to the same state again.
                    secondRowLayout.setVisibility(View.VISIBLE);
                    thridRowLayout.setVisibility(View.VISIBLE);
                    summaryTextView.setVisibility(View.VISIBLE);

                    // The up arrow marks that the next click collapses the details.
                    fab.setImageResource(R.drawable.icon__arrow_up);
                //get less details
                } else{
                    // GONE rather than INVISIBLE, so the card shrinks instead of keeping empty
                    // space.
                    secondRowLayout.setVisibility(View.GONE);
                    thridRowLayout.setVisibility(View.GONE);
                    summaryTextView.setVisibility(View.GONE);

                    // The down arrow marks that the next click expands again.
                    fab.setImageResource(R.drawable.icon_down_arrow);
                }

            }
        });

    }

    /**
     * intializeToolTips method attached to each of the details in the dashboard a tooltip, which when clicked --
     * -- displays information about the details
     */
    private void intializeToolTips(){

        //max temperature tooltip
        final LinearLayout maxTemeratureLayout = (LinearLayout) getView().findViewById(R.id.max_temperature_layout);
        // Each of the nine dashboard cells gets a listener built the same way; only the anchor
        // view and the text resource differ.
        maxTemeratureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new tooltip under the tapped cell, closed by a touch inside or
                // outside and after 3000 ms. It becomes active after 800 ms, appears after a 300
                // ms delay, and is at most 500 pixels wide with an arrow and overlay. All nine use
                // the same id, 101.
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(maxTemeratureLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_max_temperature))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            }
        });

        //rain probability tooltip
        final LinearLayout rainProbabilityLayout = (LinearLayout) getView().findViewById(R.id.rain_probability_layout);
        // Same tooltip set-up as the max temperature cell, anchored to the rain probability cell.
        rainProbabilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(rainProbabilityLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_rain_probability))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            }
        });

        //wind layout tooltip
        final LinearLayout windLayout = (LinearLayout) getView().findViewById(R.id.wind_layout);
        // Same tooltip set-up, anchored to the wind cell.
        windLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(windLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_wind_speed))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();
            }
        });

        //min temperature tooltip
        final LinearLayout minTemperatureLayout = (LinearLayout) getView().findViewById(R.id.min_temperature_layout);
        // Same tooltip set-up, anchored to the min temperature cell.
        minTemperatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(minTemperatureLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_min_temperature))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            }
        });

        //cloud coverage tooltip
        final LinearLayout cloudCoverageLayout = (LinearLayout) getView().findViewById(R.id.cloud_coverage_layout);
        // Same tooltip set-up, anchored to the cloud coverage cell.
        cloudCoverageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(cloudCoverageLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_cloud_coverage))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            }
        });

        //sunrise tooltip
        final LinearLayout sunRiseLayout = (LinearLayout) getView().findViewById(R.id.sunrise_layout);
        // Same tooltip set-up, anchored to the sunrise cell.
        sunRiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(sunRiseLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_sunrise))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            }
        });

        //apporent temperature tooltip
        final LinearLayout apparentTemperatureLayout = (LinearLayout) getView().findViewById(R.id.apparent_temperature_layout);
        // Same tooltip set-up, anchored to the apparent temperature cell, with the feels-like
        // text.
        apparentTemperatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(apparentTemperatureLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_feels_like))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            }
        });

        //humidity tooltip
        final LinearLayout humidityLayout = (LinearLayout) getView().findViewById(R.id.humidity_layout);
        // Same tooltip set-up, anchored to the humidity cell.
        humidityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(humidityLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_humidity))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            }
        });

        //sunsets tooltip
        final LinearLayout sunsetLayout = (LinearLayout) getView().findViewById(R.id.sunset_layout);
        // Same tooltip set-up, anchored to the sunset cell; it is the last of the nine.
        sunsetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooltip.make(getContext(),
                        new Tooltip.Builder(101)
                                .anchor(sunsetLayout, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                .activateDelay(800)
                                .showDelay(300)
                                .text(getString(R.string.tooltip_sunset))
                                .maxWidth(500)
                                .withArrow(true)
                                .withOverlay(true).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            }
        });

    }

    /**
     *
     * This method aquires the response from DarkSky through the Application Extender to update the UI accordingly.
     * if no data is avaiable the method restarts the timer everytime.
     */
    private void createCountdownTimer(){

        //first launch should wait for some results to arrive
        if(ApplicationExtender.getInstance().getWeatherResponse() == null){

            //Set a timer waiting for asynchronous Task to finish
            countDownTimer = new CountDownTimer(100, 100) {

                // With a length and interval both of 100 ms, each timer fires once and the real
                // work is in onFinish, so nothing needs doing per tick.
                @Override
                public void onTick(long millisUntilFinished) { }

                // Example: if the response lands at about 250 ms, the checks at about 100 ms and
                // 200 ms find null and restart, and the one at about 300 ms finds it and draws the
                // UI. Each restart reassigns countDownTimer, so onDestroyView always cancels the
                // newest pending timer.
                @Override
                public void onFinish() {

                    //if no weatherResponse then restart the timer
                    if(ApplicationExtender.getInstance().getWeatherResponse() == null){
                        // This starts a fresh timer rather than growing the stack, since onFinish
                        // runs later from the message loop. Polling repeats about every 100 ms
                        // with no retry limit, until the view is destroyed (onDestroyView).
                        createCountdownTimer();
                    } else {

                        // The address is read in the same step as the response, so the pair drawn
                        // together comes from one moment in ApplicationExtender.
                        mWeatherResponse = ApplicationExtender.getInstance().getWeatherResponse();
                        mAddress = ApplicationExtender.getInstance().getAddress();
                        updateNowUI(mAddress, mWeatherResponse);

                    }
                }
            }.start();
        //else load the data immediately
        } else {

            // No timer is created on this path, which is why countDownTimer can still be null when
            // onDestroyView runs.
            mWeatherResponse = ApplicationExtender.getInstance().getWeatherResponse();
            mAddress = ApplicationExtender.getInstance().getAddress();
            updateNowUI(mAddress, mWeatherResponse);
        }

    }

    // Stops the polling with the view; onActivityCreated starts it again for a new view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the path where data was already present and no timer was ever
        // started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
