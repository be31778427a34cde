/*
 * Hosts the three forecast tabs and runs one forecast load at a time. onResume starts a load when
 * ApplicationExtender holds no forecast. loadForecast connects a Google API client, and
 * onConnected then picks the place, stores its address and requests the weather. On success the
 * forecast is stored, the update time and call count are saved and the three widget kinds are
 * refreshed. Every failure path goes through showLoadError. The loading flag is shared by these
 * steps, and the client is disconnected at the end of every cycle, so each load starts from a
 * disconnected client.
 */
package com.fenladex.yian.weatherit;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.fenladex.yian.weatheritsupportlibarary.LocationGetter;
import com.fenladex.yian.weatheritsupportlibarary.WeatherServiceCallsCounter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.johnhiott.darkskyandroidlib.ForecastApi;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.List;
import java.util.Locale;

import org.joda.time.LocalTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher. Hosts the now, hourly and daily tabs and loads the forecast, for the saved place
 * or the device location, whenever ApplicationExtender holds none.
 */
public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once, on the first load, and reused by later loads. It is connected at the start of
     * each load and disconnected when the load ends.
     */
    GoogleApiClient mGoogleApiClient;
    ViewPager viewPager;
    /**
     * True from loadForecast until success or showLoadError. onResume starts no load while it is
     * set.
     */
    boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // All three tabs stay alive, so each one shows a new forecast as soon as it arrives.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // Only on a fresh start, not when the activity is recreated from saved state, so the
        // broadcast is sent once per launch.
        if (savedInstanceState == null) {
            // Sets the daily welcome alarm, as after a boot.
            sendBroadcast(new Intent(this, BootReceiver.class));
        }
        // Asks for both location permissions when fine location is missing. The request does not
        // wait for an answer before onResume starts the load.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null forecast asks for a new load: the first start, or a place or unit change.
        if (ApplicationExtender.getInstance().getWeatherResponse() == null && !loading) {
            // Fresh tab fragments poll until the new forecast is stored.
            viewPager.getAdapter().notifyDataSetChanged();
            loadForecast();
        }
    }

    private void loadForecast() {
        // Set before connecting, so a resume that arrives before onConnected does not start a
        // second load.
        loading = true;
        ForecastApi.create("YOUR_DARK_SKY_API_KEY");
        // Built only once; later loads reconnect the same client, whose connection callbacks are
        // this activity.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // The result arrives asynchronously, in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Location location;
        Address address = null;
        // The saved place, under the keys LocationsCardAdapter writes, wins over the device.
        SharedPreferences savedLocation = getSharedPreferences("saved_location", MODE_PRIVATE);
        // The coordinates are kept as raw long bits because SharedPreferences has no double type.
        // Double.longBitsToDouble restores them exactly.
        if (savedLocation.getBoolean("saved_location", false)) {
            location = new Location("location_provider");
            location.setLatitude(Double.longBitsToDouble(savedLocation.getLong("saved_latitude", 0)));
            location.setLongitude(Double.longBitsToDouble(savedLocation.getLong("saved_longitude", 0)));
            // A minimal Address is built by hand. It carries only the coordinates, locality and
            // feature name, which are the fields the saved place keeps.
            address = new Address(Locale.getDefault());
            address.setLatitude(location.getLatitude());
            address.setLongitude(location.getLongitude());
            address.setLocality(savedLocation.getString("saved_locality", ""));
            address.setFeatureName(savedLocation.getString("saved_featured_name", ""));
        } else {
            // The last known fix may be null. Then address stays null and the load ends in
            // showLoadError.
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                // Returns at most one result, or an empty list when the Geocoder fails. An empty
                // list also leaves address null and leads to the error path.
                List<Address> addresses = LocationGetter.getLocationAddress(location, getApplicationContext());
                if (!addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            }
        }
        // Only the device branch can leave address null here; the saved branch always builds one.
        if (address == null) {
            showLoadError();
            return;
        }
        // NowFragment reads the address as soon as the forecast is stored, so it is set first.
        ApplicationExtender.getInstance().setAddress(address);

        // WeatherRequestSetter builds the request from the chosen coordinates. The callback runs
        // later, after onConnected has returned.
        new RequestBuilder().getWeather(WeatherRequestSetter.initializeRequest(location, this),
                new Callback<WeatherResponse>() {
                    @Override
                    public void success(WeatherResponse weatherResponse, Response response) {
                        // Counted only on success, so failed requests do not add to the
                        // service-call count.
                        WeatherServiceCallsCounter.addServiceCall(getApplicationContext());
                        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
                        // Stored as local wall-clock time, for example 14:05; no date is kept.
                        editor.putString("last_update_time", new LocalTime().toString("HH:mm"));
                        // commit writes synchronously, so the update time is saved before the
                        // forecast is published on the next line.
                        editor.commit();
                        // Publishing the forecast is what the tab fragments wait for. It therefore
                        // comes after the address and the update time are stored.
                        ApplicationExtender.getInstance().setWeatherResponse(weatherResponse);
                        WidgetUIUUpdater.updateWidgetUI(weatherResponse, getApplicationContext());
                        WidgetUIUUpdater.updateWeeklyWidgetUI(weatherResponse, getApplicationContext());
                        WidgetUIUUpdater.updateIconWidgetUI(weatherResponse, getApplicationContext());
                        // The flag is cleared and the client disconnected only after everything is
                        // stored, so a resume in between starts no other load.
                        loading = false;
                        mGoogleApiClient.disconnect();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // showLoadError also clears loading and disconnects the client, ending the
                        // cycle just as success does.
                        showLoadError();
                    }
                });
    }

    private void showLoadError() {
        // Every failure path ends here. Clearing the flag lets the next onResume try again,
        // provided the forecast is still null.
        loading = false;
        mGoogleApiClient.disconnect();
        Snackbar.make(viewPager, R.string.something_went_wrong_snack_bar_message,
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection gets the same handling as a failed request.
        showLoadError();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items open another screen on top of this one. On return, onResume reloads only if
        // the forecast has been cleared meanwhile.
        switch (item.getItemId()) {
            case R.id.action_manage_locations:
                startActivity(new Intent(this, ManageLocationActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A fixed three-page adapter. Because getItemPosition returns POSITION_NONE, every page is
     * destroyed and recreated on notifyDataSetChanged.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter {

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 give Now and Hourly. Any other position, here only 2, gives Daily.
            switch (position) {
                case 0:
                    return new NowFragment();
                case 1:
                    return new HourlyFragment();
                default:
                    return new DailyFragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the number of pages in getItem and the length of the titles array.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem. A position outside 0 to 2 would throw
            // ArrayIndexOutOfBoundsException.
            int[] titles = {R.string.tab_now, R.string.tab_hourly, R.string.tab_daily};
            return getString(titles[position]);
        }

        // Every page is rebuilt on notifyDataSetChanged, so the tabs show a newly loaded forecast.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
