package com.fenladex.yian.weatherit;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.fenladex.yian.weatheritsupportlibarary.LocationGetter;
import com.fenladex.yian.weatheritsupportlibarary.ServicesChecker;
import com.fenladex.yian.weatheritsupportlibarary.WeatherServiceCallsCounter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.johnhiott.darkskyandroidlib.ForecastApi;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This is an IntentService that makes a weather service call and returns a notification with info
 * If a user has saved a location then the notification
 * will return weather info for the current saved location
 * If no location is saved then current location of user will be used
 */
public class NotificationService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    //Google Client Api location
    GoogleApiClient mGoogleApiClient;
    //Current user location
    Location mLocation;
    /*
    The Intent received from the WakeFullReceiver,
    held so the wakeful intent can be completed once the service finishes
    */
    Intent intent;
    //Counted down by freeResources: onHandleIntent waits on it, and each intent's resources are
    //freed only once
    private volatile CountDownLatch finished = new CountDownLatch(1);
    //Instantiate Firebase Analytics for tracking how many notifications users received
    private FirebaseAnalytics mFirebaseAnalytics;


    //Empty public Constructor required for Android Intent Service
    public NotificationService() {
        super("NotificationService");
    }

    /*
    This method runs in a background worker thread once the service
    is called
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Created before the settings check because the success callback uses this instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        /*Get the preference for notifications from the
     Shared Preferences file settings
     User can enable or disable this notification using the setting menu*/
        SharedPreferences settings = this.getSharedPreferences("settings", MODE_PRIVATE);
        // Defaults to true, so notifications stay on until the user turns them off.
        boolean isWelcomeNotificationsEnabled =
                settings.getBoolean("is_welcome_notifications_enables", true);
        //We hold this intent to a global variable intent
        //in order to complete the wakeful intent once the service finishes
        this.intent = intent;
        finished = new CountDownLatch(1);
        // When disabled, no wake lock is taken and no client connection is started.
        if (isWelcomeNotificationsEnabled) {
            //Initialize Forecast API library
            ForecastApi.create("YOUR_DARKSKY_API_KEY");
            //Instantiate Google API Client (Google Api)
            initializeGoogleClient();
            //WakeLocker is a holder of device WakeLock service
            //and will be held until the service is
            // finished and we let go off the wakelock
            WakeLocker.acquire(getApplicationContext());
            //Start the Google Api
            mGoogleApiClient.connect();
            //The connection and the weather call answer on the main thread: this worker thread
            //waits for them, so that the service is not destroyed before they finish
            try {
                finished.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /*
     After a connection to the Google Api is acquired 
     the saved location
    first is checked. If a saved location is detected then that
    location is chosen to find weather data
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        List<Address> addresses;
        SharedPreferences settings = this.getSharedPreferences("saved_location", MODE_PRIVATE);
        boolean weHaveSavedLocation = settings.getBoolean("saved_location", false);
        if (!weHaveSavedLocation) {
            mLocation = getLastLocation();
            //Get address using Google Api; there is no location without the permission or a fix
            addresses = mLocation == null ? null
                    : LocationGetter.getLocationAddress(mLocation, getApplicationContext());
        } else {
            addresses = initializeSavedLocation();
        }
        //Check if there is a location and a valid internet connection, else finish here
        if (mLocation != null && ServicesChecker.isNetworkAvailable(getApplicationContext())) {
            getWeatherInfo(mLocation, addresses);
        } else {
            mGoogleApiClient.disconnect();
            freeResources();
        }

    }

    /**
     * Rebuilds one Address and mLocation from the values LocationsCardAdapter stored. Missing keys
     * give 0L bits, which means 0.0 latitude and longitude, and an empty locality. The address is
     * also published to ApplicationExtender.
     */
    private List<Address> initializeSavedLocation() {
        double tempLongitude,tempLatitude;
        String tempLocality,tempFeaturedName;
        SharedPreferences locationSettings = this.getSharedPreferences("saved_location", MODE_PRIVATE);
        tempLongitude = Double.longBitsToDouble(locationSettings.getLong("saved_longitude", 0L));
        tempLatitude = Double.longBitsToDouble(locationSettings.getLong("saved_latitude", 0L));
        tempLocality = locationSettings.getString("saved_locality", "");
        tempFeaturedName = locationSettings.getString("saved_featured_name" ,"");
        //Create a temporary Address based on stored sharedPreference info
        Address tempAddress = new Address(Locale.getDefault());
        tempAddress.setLatitude(tempLatitude);
        tempAddress.setLongitude(tempLongitude);
        tempAddress.setLocality(tempLocality);
        tempAddress.setFeatureName(tempFeaturedName);
        //Create the temporary address List that will be used in this notification service
        List<Address>tempAddressList = new ArrayList<>();
        tempAddressList.add(tempAddress);
        ApplicationExtender.getInstance().setAddress(tempAddressList.get(0));
        //Create the temporary mLocation that will be used
        // in this notification service for finding current location
        mLocation= new Location("location_provider");
        mLocation.setLongitude(tempLongitude);
        mLocation.setLatitude(tempLatitude);
        return tempAddressList;

    }

    //Weather service call using RetroFit request
    //If successful then the welcome notification is created
    private void getWeatherInfo(Location lastLocation, final List<Address> addresses) {

        //Instantiate RequestBuilder and Request for RetroFit library
        RequestBuilder weather = new RequestBuilder();
        Request request = initializeWeatherRequest(lastLocation);
        //Make the Service Call
        weather.getWeather(request, new Callback<WeatherResponse>() {


            @Override
            public void success(WeatherResponse weatherResponse, Response response) {
                // This string is the name of the user property in Firebase Analytics.
                final String FROM_CALL_FOR = "from_where";
                //Add to the weather counter service calls
                WeatherServiceCallsCounter.addServiceCall(getApplicationContext());
                //Show the welcome notification
                NotificationsGenerator.generateWelcomeNotification(weatherResponse,
                        addresses, getApplicationContext());
                //Make the static weather response null so that a new
                //weather service call will be made
                ApplicationExtender.getInstance().setWeatherResponse(null);
                //Set the Firebase Analytics Data to know where user is calling from
                mFirebaseAnalytics.setUserProperty(FROM_CALL_FOR, "Call from Notification");
                // Disconnect the Api when finished
                mGoogleApiClient.disconnect();
                //freeResources
                freeResources();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Disconnect the Api and release that wakelock
                mGoogleApiClient.disconnect();
                freeResources();
            }
        });

    }

    //Method for releasing resources after calling this Intent Service, once
    public void freeResources() {
        if (finished.getCount() == 0) {
            return;
        }
        WakeFullReceiver.completeWakefulIntent(intent);
        stopSelf();
        WakeLocker.release();
        finished.countDown();
    }

    /*
    This method initializes a RetroFit request that will be used by RetroFit library
     in order to perform a service call
     */
    @NonNull
    private Request initializeWeatherRequest(Location lastLocation) {
        return WeatherRequestSetter.initializeRequest(lastLocation, this);
    }


    //This method will be called in case of a suspended connection of Google Api Client
    @Override
    public void onConnectionSuspended(int i) {
        freeResources();
    }

    //This method will be called in case of a failed connection of Google Api Client
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        freeResources();
    }

    //Initialize the GoogleAPi Client
    private void initializeGoogleClient() {
        // The client is built only once per service instance.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    //Method for receiving last user location
    private Location getLastLocation() {
        /*
          Permission check; the permission dialog can't be shown from the intent service
        * */
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // The fused provider can return null when no location is known yet.
        return LocationServices. FusedLocationApi.getLastLocation(mGoogleApiClient);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Release WakeLocker service, where the work has not done it
        freeResources();
    }
}
