package com.fenladex.yian.weatherit;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.fenladex.yian.weatheritsupportlibarary.LocationGetter;
import com.fenladex.yian.weatheritsupportlibarary.ServicesChecker;
import com.fenladex.yian.weatheritsupportlibarary.WeatherServiceCallsCounter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.johnhiott.darkskyandroidlib.ForecastApi;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.AlertsBlock;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//this service acts as a worker for the weekly version widget
public class WidgetWeeklyService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //the google api client
    GoogleApiClient mGoogleApiClient;
    //the location object of the user
    Location mLocation;
    //array of integers that contain the widgets ids
    int[] allWidgetIds;
    //appWidgetManager
    AppWidgetManager appWidgetManager;
    //analytics implemantation
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Started, not bound: returning null means no client can bind to this service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The work is asynchronous. This only starts the client connection; the rest runs in
     * onConnected and then in the weather callback, which stops the service. The start intent must
     * carry EXTRA_APPWIDGET_IDS, because those ids are the only widgets the callback updates. The
     * wake lock is taken before connecting so it covers the connection and the network call.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // initialize the firebase analitycs
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //get the appWidgetManager
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        //get the widget id's affected
        allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        //initialize the darkSky api
        ForecastApi.create("YOUR_DARK_SKY_API_KEY");

        // get the location of the user
        initializeGoogleClient();

        //in case that the phone is locked wake it up
        WakeLocker.acquire(getApplicationContext());
        // initialize the location getter
        mGoogleApiClient.connect();

        super.onStart(intent, startId);

    }

    // A restart after the process was killed hands the start intent, with its widget ids, in again.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    /**
     * Runs once the client is connected, so the fused location API can be queried here. The
     * saved_location flag picks the saved place over the device location; a missing flag means
     * device location.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        //cheks if the user wants to see only device location weather or saved location
        boolean hasSavedLocation = getApplicationContext().getSharedPreferences("saved_location", MODE_PRIVATE).getBoolean("saved_location", false);
        // On the saved-location path this stays null here; that path sets mLocation and the
        // application address instead.
        List<Address> addresses = null;

        if (!hasSavedLocation) {
            //get the phone location
            mLocation = getLastLocation();
            //get an address list out of the location, when there is one (none without the
            //permission or before the first fix)
            if (mLocation != null) {
                addresses = LocationGetter.getLocationAddress(mLocation, getApplicationContext());
            }

        } else {
            //initialize the save location
            initializeSavedLocation(addresses);
        }
        //chek if we have a location and internet connection before make the api call to get the
        //weather data, else end the service here
        if (mLocation != null && ServicesChecker.isNetworkAvailable(getApplicationContext())) {
            //stract the api call and update the widget
            getWeatherInfo(mLocation, addresses);
        } else {
            mGoogleApiClient.disconnect();
            WakeLocker.release();
            stopSelf();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // No client: release the hold and end the service, as the weather callbacks do.
        WakeLocker.release();
        stopSelf();
    }

    //initialize google client
    private void initializeGoogleClient() {
        // Built once per service instance; a later onStart reuses the existing client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    //get the phone location
    private Location getLastLocation() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location without the permission: onConnected ends the service
            return null;
        }

        // getLastLocation returns null when no location is cached, and that value is what ends up
        // in mLocation.
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    // initialize the saved locations from the shared prefferences
    private void initializeSavedLocation(List<Address> addresses) {
        //get sharedPreferences
        SharedPreferences settingsLocation = getApplicationContext().getSharedPreferences("saved_location", MODE_PRIVATE);
        // SharedPreferences has no double type, so each coordinate is stored as the raw bits of a
        // double in a long. A missing key reads as 0, which decodes to 0.0, so an unsaved place
        // gives latitude and longitude 0.0.
        double temp_longitude = Double.longBitsToDouble(settingsLocation.getLong("saved_longitude", 0));
        double temp_latitude = Double.longBitsToDouble(settingsLocation.getLong("saved_latitude", 0));
        // Missing names fall back to an empty string.
        String temp_locality = settingsLocation.getString("saved_locality", "");
        String temp_feature_name = settingsLocation.getString("saved_featured_name", "");
        //create the saved address object
        Address address_temp = new Address(Locale.getDefault());
        address_temp.setLatitude(temp_latitude);
        address_temp.setLongitude(temp_longitude);
        address_temp.setLocality(temp_locality);
        address_temp.setFeatureName(temp_feature_name);
        addresses = new ArrayList<>();
        addresses.add(address_temp);
        //set it as the current user address
        ApplicationExtender.getInstance().setAddress(addresses.get(0));
        //create the current location
        mLocation = new Location("location_provider");
        // The provider name is only a label for this hand-built location.
        mLocation.setLongitude(temp_longitude);
        mLocation.setLatitude(temp_latitude);
    }

    @NonNull
    private Request initializeWeatherRequest(Location mLocation) {
        return WeatherRequestSetter.initializeRequest(mLocation, this);
    }

    //get the response from the weather api and update the UI for the widget
    private void getWeatherInfo(Location mLocation, List<Address> addresses) {
        // The call is asynchronous; the callback below runs when the response or an error arrives.
        RequestBuilder weather = new RequestBuilder();
        Request request = initializeWeatherRequest(mLocation);

        weather.getWeather(request, new Callback<WeatherResponse>() {
            // On success teardown comes after every widget and the notification are done: the
            // client is disconnected, the wake lock taken in onStart is released and the service
            // is stopped.
            @Override
            public void success(WeatherResponse weatherResponse, Response response) {
                // add an api cal for analytics purpose
                WeatherServiceCallsCounter.addServiceCall(getApplicationContext());
                // Only the ids from the start intent are refreshed, not every placed weekly
                // widget. The layout matches WidgetUIUUpdater.updateWeeklyWidgetUI: days 1 to 4
                // take daily indices 0 to 3, so at least four daily entries are required.
                for (int widgetId : allWidgetIds) {
                    // Each widget gets a fresh RemoteViews, and updateAppWidget replaces the whole
                    // layout, so every view is set again.
                    RemoteViews views = new RemoteViews(getApplicationContext()
                            .getPackageName(), R.layout.widget_weekly_layout);
                    views.setViewVisibility(R.id.widget_weekly_loading_layout, View.GONE);
                    views.setViewVisibility(R.id.layout_holder_widget_weekly,
                            View.VISIBLE);

                    // set all the UI components with the corresponding values
                    views.setTextViewText(R.id.widget_weekly_day_of_week_day1,
                            UIUpdater
                                    .UpdateNameOfDayShort(weatherResponse.getDaily().getData().get(0)));
                    views.setImageViewResource(R.id.widget_weekly_day1_icon,
                            UIUpdater.UpdateWeatherIcon(weatherResponse
                                    .getDaily().getData().get(0)));
                    views.setTextViewText(R.id.widget_weekly_day1_temperature,
                            UIUpdater
                                    .UpdateMaxTemperature(weatherResponse
                                            .getDaily().getData().get(0), getApplicationContext()));
                    views.setTextViewText(R.id.widget_weekly_day1_rain_probability,
                            UIUpdater
                                    .UpdateRainProbability(weatherResponse
                                            .getDaily().getData().get(0)));

                    views.setTextViewText(R.id.widget_weekly_day_of_week_day2,
                            UIUpdater
                                    .UpdateNameOfDayShort(weatherResponse.getDaily().getData().get(1)));
                    views.setImageViewResource(R.id.widget_weekly_day2_icon,
                            UIUpdater.UpdateWeatherIcon(weatherResponse
                                    .getDaily().getData().get(1)));
                    views.setTextViewText(R.id.widget_weekly_day2_temperature,
                            UIUpdater
                                    .UpdateMaxTemperature(weatherResponse
                                            .getDaily().getData().get(1), getApplicationContext()));
                    views.setTextViewText(R.id.widget_weekly_day2_rain_probability,
                            UIUpdater
                                    .UpdateRainProbability(weatherResponse
                                            .getDaily().getData().get(1)));

                    views.setTextViewText(R.id.widget_weekly_day_of_week_day3,
                            UIUpdater
                                    .UpdateNameOfDayShort(weatherResponse
                                            .getDaily().getData().get(2)));
                    views.setImageViewResource(R.id.widget_weekly_day3_icon,
                            UIUpdater.UpdateWeatherIcon(weatherResponse
                                    .getDaily().getData().get(2)));
                    views.setTextViewText(R.id.widget_weekly_day3_temperature,
                            UIUpdater
                                    .UpdateMaxTemperature(weatherResponse
                                            .getDaily().getData().get(2), getApplicationContext()));
                    views.setTextViewText(R.id.widget_weekly_day3_rain_probability,
                            UIUpdater
                                    .UpdateRainProbability(weatherResponse
                                            .getDaily().getData().get(2)));

                    views.setTextViewText(R.id.widget_weekly_day_of_week_day4,
                            UIUpdater.UpdateNameOfDayShort(weatherResponse
                                    .getDaily().getData().get(3)));
                    views.setImageViewResource(R.id.widget_weekly_day4_icon,
                            UIUpdater.UpdateWeatherIcon(weatherResponse
                                    .getDaily().getData().get(3)));
                    views.setTextViewText(R.id.widget_weekly_day4_temperature,
                            UIUpdater
                                    .UpdateMaxTemperature(weatherResponse
                                            .getDaily().getData().get(3), getApplicationContext()));
                    views.setTextViewText(R.id.widget_weekly_day4_rain_probability,
                            UIUpdater
                                    .UpdateRainProbability(weatherResponse
                                            .getDaily().getData().get(3)));
                    // Same intent and request code for every widget, so one PendingIntent is
                    // shared and a tap opens MainActivity.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                    views.setOnClickPendingIntent(R.id.layout_holder_widget_weekly, pendingIntent);
                    appWidgetManager.updateAppWidget(widgetId, views);
                }
                //chek if we have weather alerts whitch are not duplicate and create a notification
                if (AlertNotificationChecker.weatherResponseHasAlerts(weatherResponse)) {
                    //check if the alert is duplicate before create a notification
                    if (!AlertNotificationChecker.isAlertNotificationDublicate(weatherResponse, getApplicationContext())) {
                        NotificationsGenerator.generateAlertNotification(weatherResponse, getApplicationContext());
                    }
                }
                //log a user propertie to identify that was from the widget
                mFirebaseAnalytics.setUserProperty("from_where", "Call from Widget");
                //disconect the client
                mGoogleApiClient.disconnect();
                //wake the phone down
                WakeLocker.release();
                //kill the service
                stopSelf();
            }

            private void tobedeleted(WeatherResponse weatherResponse) {
                AlertsBlock dummyAlert = new AlertsBlock();
                dummyAlert.setDescription("Pius itineris tramitem semper perderes cobaltum est.Camerarius mortem recte talems visus est.Nixus, sensorem, et valebat.Accola, species, et visus.Consiliums cadunt!Crescere tandem ducunt ad camerarius tus.Pol, a bene pars, teres hydra!");
                dummyAlert.setTitle("Dummy Alert");
                dummyAlert.setTime(new LocalTime(8, 10, 56).toDateTimeToday().getMillis());
                dummyAlert.setExpires(new LocalTime(10, 10, 56).toDateTimeToday().getMillis());
                List<AlertsBlock> dummys = new ArrayList<>();
                dummys.add(dummyAlert);
                weatherResponse.setAlerts(dummys);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On a failed call the widgets keep their previous views and a notification
                // reports the failure; then the service ends as on success.
                NotificationsGenerator.generateDummyNotification(getApplicationContext(), getString(R.string.widget_failure_to_update_the_widget));
                mGoogleApiClient.disconnect();
                WakeLocker.release();
                stopSelf();
            }
        });
    }
}
