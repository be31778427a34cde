/*
 * Binds each entry of a daily data block to an inflated card showing day name, icon, maximum
 * temperature, rain probability, cloud coverage and wind, all formatted through UIUpdater. Tapping
 * a card opens DayDetailsActivity with the card's position, which that activity uses as an index
 * into the daily data of the shared response. The adapter's block and the shared response
 * therefore need to hold the same list.
 */
package com.fenladex.yian.weatherit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.DataBlock;

public class DailyCardAdapter extends RecyclerView.Adapter<DailyCardAdapter.ViewHolder>{

    private String[] overviewHeaders;
    private DataBlock dataBlock;

    /**
     * Passed to UIUpdater for the temperature and wind text.
     */
    private final Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        public ViewHolder(CardView v) {
            super(v);
            cardView = v;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent dayDetailIntent = new Intent(context,DayDetailsActivity.class);

                    // Read at click time, so the index matches the current layout rather than the
                    // position at binding.
                    int position = getAdapterPosition();
                    dayDetailIntent.putExtra("daily_card_position", position);

                    context.startActivity(dayDetailIntent);
                }
            });
        }
    }

    public DailyCardAdapter(DataBlock dataBlock, Context context){
        this.dataBlock = dataBlock;
        this.context = context;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardView cardView = holder.cardView;
        TextView nameOfDayTextView = (TextView)cardView.findViewById(R.id.daily_name_of_day_text_view);
        ImageView dailyIconImageView = (ImageView)cardView.findViewById(R.id.daily_icon_image_view);

        TextView dailyTemperatureTextView = (TextView)cardView.findViewById(R.id.daily_temperature_text_view);
        TextView dailyRainProbabilityTextView = (TextView)cardView.findViewById(R.id.daily_rain_probability_text_view);
        TextView dailyCloudCoverageTextView  = (TextView)cardView.findViewById(R.id.daily_cloud_coverage_text_view);
        TextView dailyWindTextView = (TextView)cardView.findViewById(R.id.daily_wind_text_view);

        // Each call fetches the same position from the block; position runs from 0 to getItemCount
        // minus one.
        nameOfDayTextView.setText(UIUpdater.UpdateNameOfDay(dataBlock.getData().get(position)));
        dailyIconImageView.setImageResource(UIUpdater.UpdateWeatherIcon(dataBlock.getData().get(position)));
        dailyTemperatureTextView.setText(UIUpdater.UpdateMaxTemperature(dataBlock.getData().get(position),context));
        dailyRainProbabilityTextView.setText(UIUpdater.UpdateRainProbability(dataBlock.getData().get(position)));
        dailyCloudCoverageTextView.setText(UIUpdater.UpdateCloudCoverage(dataBlock.getData().get(position)));
        dailyWindTextView.setText(UIUpdater.UpdateWindSpeed(dataBlock.getData().get(position),context));
    }

    @Override
    public int getItemCount() {
        // The count follows the block's data list, so every bound position is a valid index.
        return dataBlock.getData().size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the layout's root
        // must be a CardView for the cast.
        CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_card, parent, false);
        return new ViewHolder(cardView);
    }
}
