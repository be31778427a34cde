package com.fenladex.yian.weatherit;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenladex.yian.weatheritsupportlibarary.FileInitializer;
import com.fenladex.yian.weatheritsupportlibarary.SerializableAddress;
import com.fenladex.yian.weatheritsupportlibarary.SerializableAddressList;

import java.io.File;

/*
LocationResultsCardAdapter class is responsible for applying data
 to the cardview of the RecyclerView.
  Each Card has a TextViews showing info from location (address) and an ImageView for adding location
*/
public class LocationResultsCardAdapter extends RecyclerView.Adapter<LocationResultsCardAdapter.ViewHolder> {
    /**
     * These are the search results shown as rows.
     */
    private SerializableAddressList resultsAddressList;
    /**
     * This is the saved list. It is appended to and written back to storage when a card is added.
     */
    private SerializableAddressList addressList;
    private Context context;


    // ViewHolder class
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        TextView localityTextView;
        ImageView addLocation;

        public ViewHolder(CardView v) {
            super(v);
            cardView = (CardView) itemView.findViewById(R.id.result_location_card);
            localityTextView = (TextView) itemView.findViewById(R.id.locality_text_view);
            addLocation = (ImageView) itemView.findViewById(R.id.add_location_button);
        }
    }

    //Constructor. The resultsAddressList argument is the location results from the location search
    //and the addressList is the list of saved locations currently on the phone storage
    public LocationResultsCardAdapter(SerializableAddressList resultsAddressList,
                                      SerializableAddressList addressList, Context context) {
        this.resultsAddressList = resultsAddressList;
        this.addressList = addressList;
        this.context = context;
    }

    //Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_results_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    //Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //Set textviews
        holder.localityTextView.setText(resultsAddressList.entries.get(position).getmLocality());

        //Set the onClick listener for the add location button
        holder.addLocation.setOnClickListener(new View.OnClickListener() {
            // One snackbar reference per row listener, replaced on every tap.
            Snackbar snackbar;

            @Override
            public void onClick(View view) {
                view.setPressed(!view.isPressed());
                // The position was captured when the row was bound, not read at tap time.
                SerializableAddress tempAddress = resultsAddressList.entries.get(position);
                //Find if the result location to be added isn't already saved on the phone storage
                if (!IsDublicateEntry(
                        resultsAddressList.entries.get(position).getmLocality())) {
                    // The in-memory list is appended before the save, so the written file includes
                    // the new entry.
                    addressList.entries.add(tempAddress);
                    //Save the new location address list to the storage memory
                    File fileDestination = new File(context.getApplicationInfo().dataDir
                            + "/locations.xml");
                    // The whole saved list is rewritten to locations.xml in the app data folder,
                    // the same path ManageLocationActivity reads on resume.
                    FileInitializer.saveAddresFile(addressList, fileDestination);
                    snackbar = Snackbar
                            .make(view, R.string.location_saved_snackbar, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    snackbar = Snackbar
                            .make(view, R.string.location_already_on_list_snackbar,
                                    Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }

    //Search method for finding the if the location to be added is already present in
    //the addressList (list of saved addresses on phone storage)
    //locality argument is the locality of the location that user wants to add
    private boolean IsDublicateEntry(String locality) {
        boolean isDublicate = false;
        for (SerializableAddress temAddress : addressList.entries) {
            String localityToCheck = temAddress.getmLocality();
            if (localityToCheck.equals(locality)) {
                isDublicate = true;
                break;
            }
        }
        return isDublicate;
    }

    //Return the size of the data source (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return resultsAddressList.entries.size();
    }
}
