package com.fenladex.yian.weatherit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenladex.yian.weatheritsupportlibarary.FileInitializer;
import com.fenladex.yian.weatheritsupportlibarary.SerializableAddressList;

import java.io.File;

/*
LocationsCardAdapter class is responsible for applying data
 to the cardview of the RecyclerView.
  Each Card has a TextView showing
   info from location (address) and an ImageView for deleting location
*/
public class LocationsCardAdapter extends RecyclerView.Adapter<LocationsCardAdapter.ViewHolder> {
    private SerializableAddressList serializableAddressList;
    private Context context;

    // ViewHolder class
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        TextView localityTextView;
        ImageView removeLocation;

        public ViewHolder(CardView v) {
            super(v);
            cardView = (CardView) itemView.findViewById(R.id.location_card);
            localityTextView = (TextView) itemView.findViewById(R.id.locality_text_view);
            removeLocation = (ImageView) itemView.findViewById(R.id.remove_location_button);
        }
    }

    //Constructor. The Address list argument is the saved locations currently on the phone storage
    public LocationsCardAdapter(SerializableAddressList SerializableAddressList, Context context) {
        this.serializableAddressList = SerializableAddressList;
        this.context = context;
    }

    //Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.locations_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    //Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //Set texviews
        holder.localityTextView.setText(serializableAddressList.entries.get(position).getmLocality());
        //Set the onClick listener for selecting the location
        holder.localityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Save newly selected location
                SharedPreferences settings = context.getSharedPreferences("saved_location", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                //Store the new location's data
                /*Location latitude and longitude are need to be converted to raw long bits
                 to be stored as long data type since SharedPreferences don't support double type*/
                editor.putLong("saved_latitude", Double.doubleToRawLongBits(
                        serializableAddressList.entries.get(position).getmLatitude()));
                editor.putLong("saved_longitude", Double.doubleToRawLongBits(
                        serializableAddressList.entries.get(position).getmLongitude()));
                editor.putString("saved_locality",
                        serializableAddressList.entries.get(position).getmLocality());
                editor.putString ("saved_featured_name" ,
                        serializableAddressList.entries.get(position).getmFeatureName());
                // With this flag true, readers use these stored coordinates instead of the device
                // location.
                editor.putBoolean("saved_location", true);
                // commit writes synchronously, so the values are on disk before this activity
                // finishes.
                editor.commit();
                //Set the static weatherResponse to null to indicate a service call
                //and location change
                ApplicationExtender.getInstance().setWeatherResponse(null);
                //Close this activity
                ((Activity) context).finish();
            }
        });

        //Set the onClick listener for the trash can button
        holder.removeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setPressed(!view.isPressed());
                //Remove the selected location from the current Address List
                serializableAddressList.entries.remove(position);

                //Notify Recycle view that an item is removed and check for new changes
                notifyItemRemoved(position);
                // Rebinding the rows from position onward gives the later rows listeners with
                // their new, shifted indexes. Without it, a later delete would remove the wrong
                // entry.
                notifyItemRangeChanged(position, serializableAddressList.entries.size());
                //Save the new Address List to the phone storage
                File fileDestination = new File(context.getApplicationInfo().dataDir
                        + "/locations.xml");
                // The shortened list replaces locations.xml, so the removal persists.
                FileInitializer.saveAddresFile(serializableAddressList, fileDestination);
                //Inform user that location was removed via snackbar
                Snackbar snackbar = Snackbar
                        .make(view, R.string.location_deleted_snackbar, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }

    //Return the size of the data source (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return serializableAddressList.entries.size();
    }

}
