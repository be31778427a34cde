package com.fenladex.yian.weatherit;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

/**
 * Fragment showing the hourly weather forecast
 */
public class HourlyFragment extends Fragment {
    WeatherResponse mWeatherResponse;
    FrameLayout hourlyRoot;
    // The polling timer that waits for the response
    CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        //Create the FrameLayout

        hourlyRoot = (FrameLayout) inflater.inflate(R.layout.fragment_hourlyy,
                container, false);
        return hourlyRoot;
    }

    /**
     * This runs after onCreateView, so hourlyRoot is already inflated when the binding code looks
     * up its children.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createCountdownTimer();
    }

    /**
     * Binds the hourly list once the shared weather response exists. If it is still null, a 100 ms
     * timer checks again, and every check that finds null starts a new timer. Polling therefore
     * goes on, with no limit, for as long as the response stays null and the view exists.
     */
    private void createCountdownTimer() {
        if (ApplicationExtender.getInstance().getWeatherResponse() == null) {
            // The total time and the tick interval are both 100 ms, so onFinish runs once, about
            // 100 ms later.
            countDownTimer = new CountDownTimer(100, 100) {
                public void onTick(long millisUntilFinished) {
                    //We are not concerned about the time until the finish
                }

                public void onFinish() {
                    if (ApplicationExtender.getInstance().getWeatherResponse() == null) {
                        createCountdownTimer();
                    } else {
                        // This binding repeats the one in the else branch below; keep the two in
                        // step.
                        mWeatherResponse = ApplicationExtender.getInstance().
                                getWeatherResponse();
                        RecyclerView hourlyRecycler =
                                (RecyclerView) hourlyRoot.findViewById(R.id.hourly_recycler);

                        HourlyCardAdapter adapter
                                = new HourlyCardAdapter(mWeatherResponse.getHourly(), getContext());
                        // The animation adapter wraps the real adapter so that cards scale in as
                        // they appear.
                        hourlyRecycler.setAdapter(new ScaleInAnimationAdapter(adapter));
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        hourlyRecycler.setLayoutManager(layoutManager);
                        //Update Background image
                        ImageView background = (ImageView) hourlyRoot.findViewById(R.id.hourly_background_image);
                        // The background image is picked from the hourly data block.
                        background.setImageResource(
                                UIUpdater.UpdateBackgroundImage(mWeatherResponse.getHourly())
                        );
                    }
                }
            }.start();
        } else {
            mWeatherResponse = ApplicationExtender.getInstance().
                    getWeatherResponse();
            RecyclerView hourlyRecycler =
                    (RecyclerView) hourlyRoot.findViewById(R.id.hourly_recycler);
            HourlyCardAdapter adapter
                    = new HourlyCardAdapter(mWeatherResponse.getHourly(), getContext());
            hourlyRecycler.setAdapter(new ScaleInAnimationAdapter(adapter));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            hourlyRecycler.setLayoutManager(layoutManager);
            //Update Background image
            ImageView background = (ImageView) hourlyRoot.findViewById(R.id.hourly_background_image);
            background.setImageResource(
                    UIUpdater.UpdateBackgroundImage(mWeatherResponse.getHourly())
            );

        }
    }

    // Stops the polling with the view; onActivityCreated starts it again for a new view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
