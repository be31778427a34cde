/*
 * Fills the daily forecast list and its background once the shared weather response exists.
 * onActivityCreated starts createCountdownTimer, which either builds the UI at once or waits on
 * short timers until ApplicationExtender holds a response. The cards come from the response's
 * daily block. The view is kept in dailyRoot so the timer callbacks can find the recycler and
 * background after onCreateView has returned.
 */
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

public class DailyFragment extends Fragment {

    /**
     * Holds the shared response as it was when the list was built; later changes to the shared
     * value are not shown.
     */
    WeatherResponse mWeatherResponse;
    FrameLayout dailyRoot;
    // The polling timer that waits for the response
    CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false; the fragment manager adds the returned view to the container.
        dailyRoot = (FrameLayout)inflater.inflate(R.layout.fragment_daily, container, false);

        return dailyRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so dailyRoot is already set when either branch searches it.
        createCountdownTimer();
    }

    // Polls every 100 ms until the weather response has been loaded
    private void createCountdownTimer(){

        if(ApplicationExtender.getInstance().getWeatherResponse() == null){
            // A single-tick 100 ms timer. Each finish starts a new timer while the response is
            // still null, so polling goes on until it is set or the view is destroyed.
            countDownTimer =  new CountDownTimer(100, 100) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if(ApplicationExtender.getInstance().getWeatherResponse() == null){
                        createCountdownTimer();
                    } else {
                        // CountDownTimer delivers callbacks on the thread that created it, here
                        // the main thread, so views can be touched here.
                        mWeatherResponse = ApplicationExtender.getInstance().getWeatherResponse();
                        RecyclerView dailyRecycler = (RecyclerView)dailyRoot.findViewById(R.id.daily_recycler);
                        DailyCardAdapter adapter = new DailyCardAdapter(mWeatherResponse.getDaily(),getContext());
                        // ScaleInAnimationAdapter wraps the card adapter so the items animate in
                        // with a scale effect.
                        dailyRecycler.setAdapter(new ScaleInAnimationAdapter(adapter));
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        dailyRecycler.setLayoutManager(layoutManager);

                        ImageView background = (ImageView)dailyRoot.findViewById(R.id.daily_background_image);
                        // The background is chosen from the whole daily block, not from a single
                        // day.
                        background.setImageResource(UIUpdater.UpdateBackgroundImage(mWeatherResponse.getDaily()));
                    }
                }
            };
            countDownTimer.start();
        } else {
            // Does the same setup as onFinish, but at once, because the response is already
            // loaded; any change must be made in both branches.
            mWeatherResponse = ApplicationExtender.getInstance().getWeatherResponse();
            RecyclerView dailyRecycler = (RecyclerView)dailyRoot.findViewById(R.id.daily_recycler);
            DailyCardAdapter adapter = new DailyCardAdapter(mWeatherResponse.getDaily(),getContext());
            dailyRecycler.setAdapter(new ScaleInAnimationAdapter(adapter));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            dailyRecycler.setLayoutManager(layoutManager);

            ImageView background = (ImageView)dailyRoot.findViewById(R.id.daily_background_image);
            background.setImageResource(UIUpdater.UpdateBackgroundImage(mWeatherResponse.getDaily()));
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
