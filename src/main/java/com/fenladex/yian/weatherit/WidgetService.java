package com.fenladex.yian.weatherit;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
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

/**
 * Started service that refreshes the full current-weather widgets. It follows the same connect,
 * locate, request, update and stop sequence as the icon-only widget service, but fills more
 * fields.
 */
public class WidgetService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * These fields are filled in onStart and read later from the asynchronous connection and
     * weather callbacks.
     */
    AppWidgetManager appWidgetManager;
    int[] allWidgetIds;
    Location mLocation;
    GoogleApiClient mGoogleApiClient;

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service; it cannot be bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Retrieve all of the Widget IDs: these are the widgets we need to update
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // These ids are the only widgets updated in success. A later start replaces them.
        allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // Initialize the forecast API
        ForecastApi.create("YOUR_DARK_SKY_API_KEY");

        // Initialize googleClient
        initializeGoogleClient();

        // Keep the CPU awake until the widgets are updated
        WakeLocker.acquire(getApplicationContext());
        // connect() is asynchronous, and the work continues in onConnected. The WakeLocker hold
        // taken just before it is released where the service ends: in the success and failure
        // callbacks, or earlier when there is no client, location or network.
        mGoogleApiClient.connect();

        // The base call comes after all the setup above.
        super.onStart(intent, startId);
    }

    // A restart after the process was killed hands the start intent, with its widget ids, in again.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Continue your worok here, Location now is ready
        SharedPreferences sharedPreferencesForLocation = this.getApplicationContext().getSharedPreferences(
                "saved_location", Context.MODE_PRIVATE
        );

        // The flag key has the same name as the preferences file. A missing flag reads as false,
        // which means the device's own last location is used.
        boolean hasSavedLocation = sharedPreferencesForLocation.getBoolean("saved_location", false);

        List<Address> addresses = null;
        if (!hasSavedLocation) {

            mLocation = getLastLocation();
            // There is no location without the permission or before the first fix.
            if (mLocation != null) {
                addresses = LocationGetter.getLocationAddress(mLocation, this.getApplicationContext());
            }

        } else {
            // A stored location takes priority over the device location whenever the flag is true.
            initializeSavedLocation(addresses);
        }

        // Without a location or a network no request is sent, so the service ends here.
        if (mLocation != null && ServicesChecker.isNetworkAvailable(getApplicationContext())){
            // Get the weather info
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

    private void initializeGoogleClient() {
        // The null guard keeps a single client if onStart runs again while the service is alive.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * This may only be called after onConnected, because the fused provider reads from the
     * connected client.
     */
    private Location getLastLocation () {

        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location without the permission: onConnected ends the service
            return null;
        }

        // This returns the last cached fix and does not trigger a new location request.
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * Initializes the location with the saved location.
     */
    private void initializeSavedLocation(List<Address> addresses) {

        // This is the same preferences file that holds the saved_location flag.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                "saved_location", Context.MODE_PRIVATE
        );

        // Load all of the saved data to create the saved accurate location of the user
        double longitude = Double.longBitsToDouble(sharedPreferences.getLong("saved_longitude", 0));
        // The coordinates are stored as raw long bits, because SharedPreferences has no double
        // type. A missing key gives 0 bits, which decodes to 0.0 degrees.
        double latitude =  Double.longBitsToDouble(sharedPreferences.getLong("saved_latitude", 0));
        // Missing text fields become empty strings rather than null.
        String locality = sharedPreferences.getString("saved_locality", "");
        String featuredName = sharedPreferences.getString("saved_featured_name", "");

        /** Initialize an Address object with the loaded attributes */
        Address tempaddress = new Address(Locale.getDefault());
        tempaddress.setLatitude(latitude);
        tempaddress.setLongitude(longitude);
        tempaddress.setLocality(locality);
        tempaddress.setFeatureName(featuredName);

        /** Embed this address into a list */
        addresses = new ArrayList<>();
        addresses.add(tempaddress);

        // Share this address across the application
        ApplicationExtender.getInstance().setAddress(addresses.get(0));

        // The provider string is only a label on this Location. The coordinates come from
        // preferences, not from a provider.
        mLocation = new Location("location_provider");
        mLocation.setLongitude(longitude);
        mLocation.setLatitude(latitude);
    }

    @NonNull
    private Request initializeWeatherRequest(Location lastLocation) {
        return WeatherRequestSetter.initializeRequest(lastLocation, this);
    }

    /**
     * The weather call is asynchronous. Exactly one of success or failure runs, and each one ends
     * the service.
     */
    private void getWeatherInfo (Location location, final List<Address> addresses) {
        RequestBuilder weatherRequestBuilder = new RequestBuilder();
        Request weatherRequest = initializeWeatherRequest(location);

        weatherRequestBuilder.getWeather(
                weatherRequest,
                new Callback<WeatherResponse>() {
                    @Override
                    public void success(WeatherResponse weatherResponse, Response response) {

                        // The call counter goes up once per successful response, not once per
                        // widget.
                        WeatherServiceCallsCounter.addServiceCall(getApplicationContext());
                        /** UPDATE EVERY WIDGET INDIVIDUALLY **/
                        for (int widgedID : allWidgetIds) {
                            // A new RemoteViews is built for each widget. updateAppWidget replaces
                            // the widget's whole view state, so every field is set each time.
                            RemoteViews remoteViewsCurrentWidget = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_current_layout);

                            // Switch the layout out of loading and into normal mode
                            remoteViewsCurrentWidget.setViewVisibility(R.id.widget_loading_layout, View.GONE);
                            // These visibility changes are sent in the same update as the content,
                            // so setting them before the text has no visible effect.
                            remoteViewsCurrentWidget.setViewVisibility(R.id.layout_holder_widget, View.VISIBLE);

                            remoteViewsCurrentWidget.setImageViewResource(
                                    R.id.widget_icon,
                                    UIUpdater.UpdateWeatherIcon(weatherResponse.getCurrently())
                            );

                            remoteViewsCurrentWidget.setTextViewText(
                                    R.id.widget_temperature_text,
                                    UIUpdater.UpdateCurrentTemperature(weatherResponse.getCurrently(), getApplicationContext())
                            );

                            remoteViewsCurrentWidget.setTextViewText(
                                    R.id.widget_rain_probability_text_view,
                                    UIUpdater.UpdateRainProbability(weatherResponse.getDaily().getData().get(0))
                            );

                            remoteViewsCurrentWidget.setTextViewText(
                                    R.id.widget_wind_speed_text_view,
                                    UIUpdater.UpdateWindSpeed(weatherResponse.getDaily().getData().get(0), getApplicationContext())
                            );

                            remoteViewsCurrentWidget.setTextViewText(
                                    R.id.widget_max_temperature_text_view,
                                    UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(0), getApplicationContext())
                            );

                            // If there are alerts
                            if (weatherResponse.getAlerts() != null) {
                                // Show the alerts icon
                                remoteViewsCurrentWidget.setViewVisibility(R.id.widget_alert_icon, View.VISIBLE);
                            } else {
                                // Hide the alerts icon
                                remoteViewsCurrentWidget.setViewVisibility(R.id.widget_alert_icon, View.GONE);
                            }

                            // Set the PendingIntent
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // Request code 0 and the same intent give every widget the same
                            // PendingIntent, which opens MainActivity.
                            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                            remoteViewsCurrentWidget.setOnClickPendingIntent(R.id.layout_holder_widget, pIntent);

                            // Push the updated views to the widget
                            appWidgetManager.updateAppWidget(widgedID, remoteViewsCurrentWidget);
                        }

                        // Notify about alerts in the response
                        if (AlertNotificationChecker.weatherResponseHasAlerts(weatherResponse)) {

                            // Skip alerts that were already notified
                            if (!AlertNotificationChecker.isAlertNotificationDublicate(weatherResponse, getApplicationContext())) {
                                // Launch a notification
                                NotificationsGenerator.generateAlertNotification(weatherResponse, getApplicationContext());
                            }
                        }

                        // Analytics time
                        mFirebaseAnalytics.setUserProperty("from_where", "Call from Widget");

                        // Free the cpu from waking up
                        mGoogleApiClient.disconnect();
                        // The disconnect and release are paired with the connect and acquire in
                        // onStart.
                        WakeLocker.release();
                        // stopSelf ends the service once this one refresh is done.
                        stopSelf();
                    }

                    private void tobedeleted(WeatherResponse weatherResponse) {
                        // DUMMY ALERT NOTIFICATIONS
                        AlertsBlock dummyAlert = new AlertsBlock();
                        dummyAlert.setDescription("Pius itineris tramitem semper perderes cobaltum est." +
                                "Camerarius mortem recte talems visus est." +
                                "Nixus, sensorem, et valebat." +
                                "Accola, species, et visus." +
                                "Consiliums cadunt!" +
                                "Crescere tandem ducunt ad camerarius tus." +
                                "Pol, a bene pars, teres hydra!");

                        dummyAlert.setTitle("Dummy Alert");

                        dummyAlert.setTime(new LocalTime(8, 10, 56).toDateTimeToday().getMillis());
                        dummyAlert.setExpires(new LocalTime(10, 10, 56).toDateTimeToday().getMillis());

                        List<AlertsBlock> dummyAlertsBlocks = new ArrayList<>();
                        dummyAlertsBlocks.add(dummyAlert);
                        weatherResponse.setAlerts(dummyAlertsBlocks);
                    }

                    // On failure the widgets are not updated and keep their previous views. Only a
                    // notification is shown.
                    @Override
                    public void failure(RetrofitError error) {
                        // SHOW A DUMMY NOTIFICATION SAYING THERE WAS A PROBLEM WITH THE WIDGET.
                        NotificationsGenerator.generateDummyNotification(getApplicationContext(), getString(R.string.widget_failure_to_update_the_widget));

                        // Free the cpu from waking up
                        mGoogleApiClient.disconnect();
                        WakeLocker.release();
                        // These are the same teardown steps as in success, so a failed request
                        // also releases the hold and stops the service.
                        stopSelf();
                    }
                }
        );
    }
}
