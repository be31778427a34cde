/*
 * Binds each hourly data point of a block to an inflated card showing hour, icon, apparent
 * temperature, rain probability, cloud coverage and wind, with the text formatted by UIUpdater.
 * Unlike the daily cards, these cards get no click listener.
 */
package com.fenladex.yian.weatherit;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.DataBlock;

public class HourlyCardAdapter extends RecyclerView.Adapter<HourlyCardAdapter.ViewHolder>{

    private String[] overviewHeaders;
    private DataBlock dataBlock;

    /**
     * Handed to UIUpdater for the temperature and wind text only.
     */
    private Context context;

    /**
     * Only caches the card, so binding can look up its child views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        public ViewHolder(CardView v) {
            super(v);
            cardView = v;
        }
    }

    public HourlyCardAdapter(DataBlock dataBlock, Context context){
        this.dataBlock = dataBlock;
        this.context = context;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardView cardView = holder.cardView;
        TextView hourOfDayTextView = (TextView)cardView.findViewById(R.id.hourly_time_text_view);
        ImageView hourlyIconImageView = (ImageView)cardView.findViewById(R.id.hourly_icon_image_view);

        TextView hourlyTemperatureTextView= (TextView) cardView.findViewById(R.id.hourly_temperature_text_view);
        TextView hourlyRainProbabilityTextView = (TextView)cardView.findViewById(R.id.hourly_rain_probability_text_view);
        TextView hourlyCloudCoverageTextView = (TextView)cardView.findViewById(R.id.hourly_cloud_coverage_text_view);
        TextView hourlyWindTextView = (TextView)cardView.findViewById(R.id.hourly_wind_text_view);

        hourOfDayTextView.setText(UIUpdater.UpdateHourOfDay(dataBlock.getData().get(position)));
        hourlyIconImageView.setImageResource(UIUpdater.UpdateWeatherIcon(dataBlock.getData().get(position)));
        // Hourly cards show the apparent temperature, where daily cards show the day's maximum.
        hourlyTemperatureTextView.setText(UIUpdater.UpdateApparentTemperature(dataBlock.getData().get(position),context));
        hourlyRainProbabilityTextView.setText(UIUpdater.UpdateRainProbability(dataBlock.getData().get(position)));
        hourlyCloudCoverageTextView.setText(UIUpdater.UpdateCloudCoverage(dataBlock.getData().get(position)));
        hourlyWindTextView.setText(UIUpdater.UpdateWindSpeed(dataBlock.getData().get(position),context));
    }

    @Override
    public int getItemCount() {
        // The count is the size of the block's data list, which keeps each bound position a valid
        // index.
        return dataBlock.getData().size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the card itself; the cast requires
        // the hourly_card root to be a CardView.
        CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_card, parent, false);
        return new ViewHolder(cardView);
    }
}
