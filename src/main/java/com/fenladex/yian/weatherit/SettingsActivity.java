/*
 * Lets the user view and change the app's preferences, all kept in the private "settings"
 * SharedPreferences file, and starts a one-off in-app purchase. onCreate sets up the toolbar, the
 * two notification switches and the units radio group from their saved values, then loads the
 * saved notification time into pHour and pMinute and shows it. Each control's listener writes its
 * change back straight away with commit. The time picker dialog and updateDisplay share pHour and
 * pMinute. A click on the purchase button runs initializeIAB, whose setup callback launches the
 * purchase flow, and mPurchaseFinishedListener then saves the outcome.
 */
package com.fenladex.yian.weatherit;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenladex.yian.weatherit.util.IabHelper;
import com.fenladex.yian.weatherit.util.IabResult;
import com.fenladex.yian.weatherit.util.Purchase;
import com.fenladex.yian.weatheritsupportlibarary.StringUtilities;
import com.fenladex.yian.weatheritsupportlibarary.WeatherServiceCallsCounter;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Looked up again on every updateDisplay call rather than once in onCreate.
     */
    TextView textView;
    /**
     * Loaded from preferences in initializeIAB, overwritten by mPurchaseFinishedListener, then
     * saved back.
     */
    boolean isRemoveAdsPurchased =false;
    /**
     * A new helper is built on every purchase-button click and is released in onDestroy.
     */
    IabHelper mHelper;
    /**
     * Together with pMinute, holds the notification time in 24-hour form; the pair seeds the time
     * picker and feeds the label text.
     */
    int pHour;
    int pMinute;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initiliazeToolbar();
        initializeSwitches();
        initializeRadioButtons();

        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // With nothing saved yet, the label shows 10:00.
        pHour = settings.getInt("notification_hours", 10);
        pMinute = settings.getInt("notification_minutes", 0);
        ImageView unitsImageView = (ImageView)findViewById(R.id.settings_units_image);
        // Tapping the units image shows a short toast with the call count that
        // WeatherServiceCallsCounter keeps for this context.
        unitsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String totals = String.valueOf(WeatherServiceCallsCounter.retrieveServiceCalls(getApplicationContext()));
                Toast toast = Toast.makeText(getApplicationContext(),"Calls made to service:"+totals,Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        // Must come after pHour and pMinute are loaded, or the label shows 00:00 from the field
        // defaults.
        updateDisplay();

    }

    /**
     * Pads to two digits by prefixing "0" below ten, e.g. 7 gives "07" and 10 stays "10".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
    /**
     * Appends HH:MM to the notification_text string, e.g. hour 9 and minute 5 give "...09:05".
     */
    private void updateDisplay() {
        textView = (TextView) findViewById(R.id.notification_text);
        String  notificationMessage = getString(R.string.notification_text)+
                pad(pHour) + ":" + pad(pMinute);
        textView.setText(notificationMessage);
    }

    //setting the toolbar as the action bar
    private void initiliazeToolbar(){
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Settings_title);
    }

    private void initializeSwitches (){
        final Switch alertsNotificationsSwitch = (Switch)findViewById(R.id.notifications_switch);
        final Switch welcomeNotificationSwitch = (Switch)findViewById(R.id.notifications_welcome_switch);
        final Button time_picker_button = (Button)findViewById(R.id.time_picker_button);
        final TextView notificationTextView = (TextView)findViewById(R.id.notification_text);
        final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);

        //alerts notification switch button settings
        boolean tempIsChecked = settings.getBoolean("is_notifications_enables", false);
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a write.
        alertsNotificationsSwitch.setChecked(tempIsChecked);
        alertsNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("is_notifications_enables", isChecked);
                editor.commit();
            }
        });

        //welcome notification switch button settings
        boolean welcomeSwitch = settings.getBoolean("is_welcome_notifications_enables" ,true);
        // Unlike the alerts switch, this one is on when nothing has been saved.
        welcomeNotificationSwitch.setChecked(welcomeSwitch);

        welcomeNotificationSwitch.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows the time button and time label. Turning it off hides
                // them with GONE, so they take no space in the layout.
                if (isChecked){
                    time_picker_button.setVisibility(View.VISIBLE);
                    notificationTextView.setVisibility(View.VISIBLE);


                }else{
                    time_picker_button.setVisibility(View.GONE);
                    notificationTextView.setVisibility(View.GONE);
                }
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("is_welcome_notifications_enables", isChecked);
                editor.commit();
            }
        });
    }
    /**
     * Takes the time chosen in the dialog, refreshes the label and saves hour and minute. It also
     * resets notification_already_fired to false in the same commit.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    pHour = hourOfDay;
                    pMinute = minute;
                    updateDisplay();
                    SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("notification_hours", hourOfDay);
                    editor.putInt("notification_minutes", minute);
                    editor.putBoolean("notification_already_fired", false);
                    editor.commit();

                }
            };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper. An IabAsyncInProgressException thrown here is ignored, and
        // the field is cleared either way.
        if (mHelper != null) try { mHelper.dispose(); } catch (IabHelper.IabAsyncInProgressException e) { }
        mHelper = null;
    }

    private void initializeRadioButtons (){
        RadioGroup unitsRadioGroup = (RadioGroup)findViewById(R.id.units_radio_group);
        RadioButton usRadiobutton = (RadioButton)findViewById(R.id.unit_us);
        RadioButton uk2Radiobutton = (RadioButton)findViewById(R.id.unit_uk2);
        RadioButton siRadiobutton = (RadioButton)findViewById(R.id.unit_si);
        RadioButton caRadiobutton = (RadioButton)findViewById(R.id.unit_ca);

        final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // With nothing saved, the default of 1 selects the SI button. The saved codes map 0 to US,
        // 1 to SI, 2 to CA and 3 to UK2; any other value leaves no button checked.
        int weatherUnit = settings.getInt("weather_unit", 1);
        switch (weatherUnit){
            case 0:
                usRadiobutton.setChecked(true);
                break;
            case 1:
                siRadiobutton.setChecked(true);
                break;
            case 2:
                caRadiobutton.setChecked(true);
                break;
            case 3:
                uk2Radiobutton.setChecked(true);
                break;
        }

        // Saves the checked button's position within the group, not a fixed code. The layout's
        // child order must therefore match the mapping in the switch above, or a saved unit will
        // be restored as a different one.
        unitsRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = settings.edit();
                RadioButton checkedRadioButton= (RadioButton)group.findViewById(checkedId);
                int checkedIndex = group.indexOfChild(checkedRadioButton);
                editor.putInt("weather_unit", checkedIndex);
                editor.commit();
                // Clears the weather response cached in ApplicationExtender whenever the unit
                // changes.
                ApplicationExtender.getInstance().setWeatherResponse(null);
            }
        });
    }


    /**
     * Each click runs the whole setup-then-purchase sequence in initializeIAB.
     */
    public void onRemoveAdsButtonClick(View view) throws IabHelper.IabAsyncInProgressException {

        initializeIAB();

    }
    private void initializeIAB() throws IabHelper.IabAsyncInProgressException {

        final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // The purchase flow below is launched whatever this value is. mPurchaseFinishedListener
        // then replaces it.
        isRemoveAdsPurchased = settings.getBoolean("is_remove_ads_purchased",false);
        // the key is stored in parts and assembled by the support library
        String base64EncodedPublicKey = StringUtilities.generateBase64EncodedPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsZZ8DLUxSXlgLEL7aFAEgC12345",
                "WZ/XXwt2DKK7fxeUTo9C9nkTnBqGGYvej6MZ5IUU7/BBfwh9SLtuTkbDo14uIky7AS8412345",
                "oTcFGTbaSrW1dKAmEWGUpHlJrHRzTYq7bzut4SUIyQwMqYeyQ2eB4vLLjxy6Wtn07fv12345",
                "eiXpuEyMmmYlegHQI84msV9okiRvAcPPg0FsYeOCa9DNZZ7wDK+D/t5/5i721GLsq3G12345",
                "AqPx5IpKqFR8NI1vni19ho9uO00rotNub4tZEAEfoa4SSTi4YbzQXbBY9wlu8n6q+DBgRd12345",
                "y47Uw16Aqf6N1mfcJ9KIgls4Yq3cjz/X/XV1seZV6NS31QgQIDAQAB12345");

        // startSetup runs asynchronously. The purchase flow is launched only if setup succeeds; a
        // failed setup shows nothing.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (result.isSuccess()){
                                               try {

                                                   // Uses request code 1 and an empty payload; the
                                                   // result is delivered to mPurchaseFinishedListener.
                                                   mHelper.launchPurchaseFlow(SettingsActivity.this, "remove_ads", 1,
                                                           mPurchaseFinishedListener, "");
                                               } catch (IabHelper.IabAsyncInProgressException e) {
                                                   // Shown when the helper reports that another
                                                   // asynchronous operation is already running.
                                                   Snackbar snackbar = Snackbar.make(
                                                           (LinearLayout) findViewById(R.id.settings_layout), R.string.something_went_wrong_snack_bar_message, Snackbar.LENGTH_SHORT);
                                                   snackbar.show();
                                               }
                                           }
                                       }
                                   });
    }
    /**
     * Maps the purchase result to the flag. ITEM_ALREADY_OWNED counts as purchased and shows a
     * notice. Any other failure sets the flag to false and shows an error. A success with sku
     * "remove_ads" sets it to true, and a success with any other sku keeps the value loaded in
     * initializeIAB.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase)
        {
            if (result.isFailure()) {
                if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED){
                    isRemoveAdsPurchased = true;
                    Snackbar snackbar = Snackbar.make((LinearLayout) findViewById(R.id.settings_layout),
                            R.string.already_purchased_snackbar_message, Snackbar.LENGTH_SHORT);
                    snackbar.show();

                }else {
                    isRemoveAdsPurchased =false;
                    Snackbar snackbar = Snackbar.make((LinearLayout) findViewById(R.id.settings_layout),
                            R.string.something_went_wrong_snack_bar_message, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
            else if (purchase.getSku().equals("remove_ads")) {
                isRemoveAdsPurchased = true;
            }

            // Runs for every outcome, so the stored flag always matches the last result.
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("is_remove_ads_purchased", isRemoveAdsPurchased);
            editor.commit();
        }
    };
    /**
     * Opens a 24-hour dialog preset to the current pHour and pMinute. The chosen time is handled
     * by timeSetListener.
     */
    public void showTimePicker(View view){
        Dialog timePickerDialog = new TimePickerDialog(this, timeSetListener, pHour, pMinute, true);
        timePickerDialog.show();
    }

}
