/*
 * Shows two address lists passed in the launching intent as cards in a vertical scrolling list.
 * onCreate reads the lists from the extras under "serilizable_key" and "serilizable_key2" and
 * passes both, with this activity, to LocationResultsCardAdapter. It then gives the RecyclerView a
 * LinearLayoutManager.
 */
package com.fenladex.yian.weatherit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenladex.yian.weatheritsupportlibarary.SerializableAddressList;

public class ShowResultsActivity extends AppCompatActivity {
    SerializableAddressList resultsList;
    SerializableAddressList addressList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_results);
        // getExtras is used directly, so this activity must be started with extras holding both
        // keys.
        resultsList = (SerializableAddressList)getIntent().getExtras().getSerializable("serilizable_key");

        addressList =(SerializableAddressList)getIntent().getExtras().getSerializable("serilizable_key2");



        RecyclerView locationsRecyclerView = (RecyclerView)findViewById(R.id.results_locations_recycler_view);
        LocationResultsCardAdapter locationsCardAdapter = new LocationResultsCardAdapter(resultsList, addressList, this);
        locationsRecyclerView.setAdapter(locationsCardAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        locationsRecyclerView.setLayoutManager(layoutManager);


    }
}
