package com.fenladex.yian.weatherit;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fenladex.yian.weatheritsupportlibarary.FileInitializer;
import com.fenladex.yian.weatheritsupportlibarary.LocationGetter;
import com.fenladex.yian.weatheritsupportlibarary.SerializableAddress;
import com.fenladex.yian.weatheritsupportlibarary.SerializableAddressList;
import com.fenladex.yian.weatheritsupportlibarary.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 This activity has a search field to search
 locations (cities) and a RecyclerView showing a list of the saved locations on the phone.
 This activity also calls the Geocoder class to return a list of locations (Addresses)
 based on the search field text written by the user.
 An empty list is returned if nothing is found.
 If found then the results are forwarded to the ShowResultsActivity for the user to display
 */
public class ManageLocationActivity extends AppCompatActivity {

    //This is used for receiving data from the locations file stored on
    // the phone memory. It is also passed from here to
    // the ShowResultsActivity which handles the add location action
    SerializableAddressList serializableAddressList = new SerializableAddressList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_location);

        //Toolbar initializer
        initiliazeToolbar();

        //Listener for when a user clicks on the locality text
        TextView localityText = (TextView) findViewById(R.id.locality_text_view);
        // Tapping the locality text turns off the saved location, so the app falls back to the
        // device location.
        localityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings = getSharedPreferences("saved_location", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                //Stop using the saved location
                editor.putBoolean("saved_location", false);
                // commit writes synchronously, before finish() returns to the caller.
                editor.commit();
                //Set the static weatherResponse to null to indicate a service call
                //and location change
                ApplicationExtender.getInstance().setWeatherResponse(null);
                //Close this activity
                finish();
            }
        });

    }

    //Method that creates RecyclerView, initializes the data
    // for that list, and set the adapter
    @Override
    protected void onResume() {
        super.onResume();
        //Initialize the RecyclerView list found in this class
        //which contains the saved locations
        File fileDestination = new File(getApplicationInfo().dataDir + "/locations.xml");
        // The list is reread on every resume, so places added in ShowResultsActivity show up on
        // return. The new list object replaces the one sent with the next search.
        serializableAddressList = FileInitializer.
               readFileFromDataFolder(fileDestination.toString());


        RecyclerView locationsRecyclerView =
                (RecyclerView) findViewById(R.id.locations_recycler_view);
        LocationsCardAdapter locationsCardAdapter = new LocationsCardAdapter(
                serializableAddressList, this);
        locationsRecyclerView.setAdapter(locationsCardAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        locationsRecyclerView.setLayoutManager(layoutManager);
    }
    /** Method for returning a List of locations matching the query search coming from
    * user input. A Geocoder is called to find those locations and a List of Addresses
    * is returned and then converted to a SerializableAddressList.
    * This Address list is then passed to the ShowResults Activity in order to display those
    * locations in a recycler view. It is null when the Geocoder fails*/
    private SerializableAddressList searchForLocation(String query) {
        List<Address> listOfAddress;
        SerializableAddressList addressList = new SerializableAddressList();

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {

            listOfAddress = geocoder.getFromLocationName(query, 5);
            if(listOfAddress!=null && !listOfAddress.isEmpty()) {
                for ( Address address : listOfAddress) {
                    //Format locality
                    address.setLocality(LocationGetter.formatLocalityString(address));
                    addressList.entries.add(addressWrapper(address));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            //The Geocoder could not be reached: no answer, rather than no match
            return null;
        }



        return addressList;
    }

    //Set the search view in app bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getApplication().getResources();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_location_hint));
        // Search configuration comes from this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Keeps the search field expanded instead of showing only an icon.
        searchView.setIconifiedByDefault(false);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            Snackbar snackbar;

            @Override
            public boolean onQueryTextSubmit(String s) {
                // The query is normalized before it reaches the Geocoder.
                SerializableAddressList searchResults = searchForLocation(StringUtilities.normalizeString(s));
                //Use a snackbar if the search failed or no location found
                if (searchResults == null) {
                    snackbar = Snackbar
                            .make(findViewById(R.id.locations_recycler_view),
                                    R.string.something_went_wrong_snack_bar_message, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (searchResults.entries.size() == 0) {
                    snackbar = Snackbar
                            .make(findViewById(R.id.locations_recycler_view),
                                    R.string.no_location_found_snackbar, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    Bundle bundle = new Bundle();
                    // Results and the saved list travel under two keys; the receiving activity has
                    // to use exactly these strings.
                    bundle.putSerializable("serilizable_key", searchResults);
                    bundle.putSerializable("serilizable_key2", serializableAddressList);
                    Intent ShowResultsIntent =
                            new Intent(getApplicationContext(), ShowResultsActivity.class);
                    ShowResultsIntent.putExtras(bundle);
                    startActivity(ShowResultsIntent);

                }
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Nothing is done per keystroke; false leaves the default behaviour.
                return false;
            }

        });

        return true;
    }
   //This method initializes the toolbar
    private void initiliazeToolbar() {
        //Initialize Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.location_toolbar);
        setSupportActionBar(toolbar);
        // After setSupportActionBar, getSupportActionBar returns this toolbar.
        getSupportActionBar().setTitle(R.string.manage_locations_title);

    }

    //Method that wraps the Address class inside a new serializable Class
    //so that android can serialize Address class for the Bundle
    private SerializableAddress addressWrapper(Address address){
        SerializableAddress serializableAddress = new SerializableAddress();
        ArrayList<String> tempArrayList = new ArrayList<String>();

        for (int i=0;i<=address.getMaxAddressLineIndex();i++){
            tempArrayList.add(address.getAddressLine(i));
        }

        serializableAddress.setmAdminArea(address.getAdminArea());
        serializableAddress.setmCountryCode(address.getCountryCode());
        serializableAddress.setmFeatureName(address.getFeatureName());
        serializableAddress.setmHasLatitude(address.hasLatitude());
        serializableAddress.setmHasLongitude(address.hasLongitude());
        serializableAddress.setmLatitude(address.getLatitude());
        serializableAddress.setmLocale(address.getLocale().getCountry());
        serializableAddress.setmLocality(address.getLocality());
        serializableAddress.setmLongitude(address.getLongitude());
        serializableAddress.setmMaxAddressLineIndex(address.getMaxAddressLineIndex());
        serializableAddress.setmAddressLines(tempArrayList);

        return serializableAddress;
    }
}
