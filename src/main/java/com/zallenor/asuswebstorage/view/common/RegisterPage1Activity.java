/*
 * First sign-up step: fetches the country list on a background thread, preselects the country
 * whose display name matches the device locale, and lets the user pick a country and a birth date.
 * The worker thread stores the list and posts message 101 or 102 to a main-thread Handler. Message
 * 101 fills the names and enables Next; 102 shows an error that leads back to IntroActivity. Next
 * checks the age against the selected country's limit and, if it is high enough, starts
 * RegisterPage2Activity with the country code and the yyyy/MM/dd birthday. A broadcast with action
 * com.RegisterPageActivity closes the page.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.component.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.CountryInfo;
import net.obmevia.aws.api.entity.GetCountryInfoListResponse;
import net.obmevia.aws.api.helper.GetCountryInfoListHelper;

public class RegisterPage1Activity extends AppCompatActivity implements View.OnClickListener {
    private Button nextButton;
    private Button countryButton;
    private Button birthdayButton;

    private ApiConfig apiConfig;

    //country state
    private List<CountryInfo> countryList = null;
    /**
     * Display names in the same order as countryList, so one picker index selects from both.
     * countryList is written by the worker thread and read on the main thread after message 101.
     */
    private ArrayList<String> countryNames = null;

    //user entered state
    private String countryCode = null;
    /**
     * Birth date as yyyy/MM/dd with zero-padded month and day; this text is what the next page
     * receives.
     */
    private String birthday = null;

    // local state
    private int selectedCountryIndex = 0;
    /**
     * The birth fields hold a 1-based month, as calculateAge expects. The current* fields keep
     * Calendar's 0-based month for the date picker.
     */
    private int birthYear = 0;
    private int birthMonth = 0;
    private int birthDay = 0;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register_page1);
        apiConfig = ASUSWebstorage.getApiCfg("0");

        // initContentView must run first, because setDefaultBirthday writes to birthdayButton and
        // then starts the country load.
        initContentView();
        setDefaultBirthday();

        // Lets a later sign-up step close this page with one broadcast; the receiver is removed in
        // onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("com.RegisterPageActivity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // intercept back button press and go to Intro instead
            Intent intent = new Intent(this, IntroActivity.class);
            this.startActivity(intent);
            finish();
            overridePendingTransition(0,0);
            // The transition is set to none, so the switch to IntroActivity has no animation.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns whole years between the birth date and now, or -1 for a date after now. The year
     * difference drops by one when today's day of the year is below the birth day of the year; for
     * example, day 166 in year Y and day 60 in year Y+18 give 18 - 1 = 17.
     */
    private int calculateAge(int year, int month, int day) {
        Calendar rightNow = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();

        // Calendar months are 0-based, so the 1-based month is shifted down by one.
        dob.set(year, month - 1, day);

        if (dob.getTimeInMillis() > rightNow.getTimeInMillis()) {
            return -1;
        }

        int yearsInBetween = rightNow.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Difference of the two day-of-year values; a negative value means this year's birthday
        // has not come yet.
        int monthsDiff = rightNow.get(Calendar.DAY_OF_YEAR) - dob.get(Calendar.DAY_OF_YEAR);
        int age = yearsInBetween;

        if (monthsDiff < 0 && yearsInBetween > 0) {
            age = yearsInBetween - 1;
        }
        return age;
    }

    private void validateAge() {
        // The limit arrives as a string and is parsed here. countryList is already set by this
        // point, because Next is enabled only in onCountriesLoaded.
        int countryLimit = Integer.parseInt(countryList.get(selectedCountryIndex).getCountryAgeLimit());
        int age = calculateAge(birthYear, birthMonth, birthDay);

        if (age == -1) {
            // selected future date, show error dialog
            DialogHelper.showConfirmDialog(this, null,getString(R.string.dialog_error), getString(R.string.btn_back), null);
        } else if (age < countryLimit) {
            // show age requirement dialog
            DialogHelper.showConfirmDialog(this, null, getString(R.string.age_requirement), getString(R.string.btn_back), (d, i) -> onAgeDialogOk(d, i));
        } else {
            // move onto next register page
            Intent intent = new Intent();
            intent.setClass(this, RegisterPage2Activity.class);
            intent.putExtra("userCountryCode", this.countryCode);
            intent.putExtra("userBirthday", this.birthday);
            this.startActivity(intent);
        }
    }

    private void setDefaultBirthday() {
        // countryNames is created before the loader thread starts, so onCountriesLoaded can append
        // to it.
        this.countryNames = new ArrayList<>();
        calendar = Calendar.getInstance();
        this.currentYear = this.calendar.get(Calendar.YEAR);
        this.currentMonth = this.calendar.get(Calendar.MONTH);
        this.currentDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.birthYear = this.currentYear;
        // Calendar.MONTH is 0-based, so +1 gives the calendar month; for example, 2 becomes 3 and
        // is shown as 03.
        this.birthMonth = this.currentMonth + 1;
        this.birthDay = this.currentDay;
        this.birthday = this.birthYear + "/" + String.format("%02d", this.birthMonth) + "/" + String.format("%02d", this.birthDay);
        this.birthdayButton.setText(this.birthday);
        // The request runs on its own thread, and its outcome reaches the UI only through handler
        // messages.
        new Thread(() -> loadCountries()).start();
    }

    private void initContentView() {
        this.nextButton = findViewById(R.id.btn_next_step);
        this.nextButton.setOnClickListener(this);
        this.nextButton.setEnabled(false);
        this.nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_login_dark));

        this.countryButton = findViewById(R.id.btn_country_selector);
        this.countryButton.setOnClickListener(this);

        this.birthdayButton = findViewById(R.id.btn_birthday_selector);
        this.birthdayButton.setOnClickListener(this);
    }

    private void onAgeDialogOk(DialogInterface dialog, int which) {
        finish();
    }

    private void loadCountries() {
        GetCountryInfoListHelper getCountryInfoListHelper = new GetCountryInfoListHelper();
        try {
            // process performs the request with the shared ApiConfig. Any exception, including a
            // failed cast, is caught below and reported as message 102.
            GetCountryInfoListResponse countryInfoListResponse = (GetCountryInfoListResponse) getCountryInfoListHelper.process(apiConfig);
            int status = countryInfoListResponse.getStatus();
            // The list is stored even when status is nonzero, but only status 0 posts message 101
            // and enables Next; any other status or a failed request posts message 102.
            this.countryList = countryInfoListResponse.getCountryInfoList();
            if (status == 0) {
                // success, post to ui
                Message message = this.handler.obtainMessage();
                message.what = 101;
                message.sendToTarget();
            } else {
                this.handler.sendEmptyMessage(102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.sendEmptyMessage(102);
        }
    }

    /**
     * The Handler is built on the thread that constructs the activity, the main thread, so
     * messages from the loader thread are handled there.
     */
    private Handler handler = new Handler(msg -> handleMessage(msg));

    private boolean handleMessage(Message msg) {
        if (msg.what == 101) {
            onCountriesLoaded();
        } else if (msg.what == 102 && !isFinishing()) {
            // the server is not available: say so and go back to Intro, as the back key does
            DialogHelper.showErrorDialogWithAction(this, getString(R.string.dialog_error), getString(R.string.dialog_na_server), getString(R.string.btn_back), (d, i) -> onKeyDown(KeyEvent.KEYCODE_BACK, null));
        }
        // Returning false lets the Handler's own handleMessage run as well, and that method is
        // empty by default.
        return false;
    }

    private void onCountriesLoaded() {
        Locale deviceLocale;
        // API 24 and later expose a locale list, whose first entry is the primary locale; older
        // versions use the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLocale = this.getResources().getConfiguration().getLocales().get(0);
        } else {
            deviceLocale = this.getResources().getConfiguration().locale;
        }

        for (int i = 0; i < this.countryList.size(); i++) {
            CountryInfo countryInfo = this.countryList.get(i);
            // A Locale with only a region code yields the country name in the default locale, and
            // that name is compared with the device's country name.
            Locale countryLocale = new Locale("", countryInfo.getCountryCode2());
            this.countryNames.add(countryLocale.getDisplayCountry());

            // If several entries match, the last one wins, because later matches overwrite the
            // index.
            if (countryLocale.getDisplayCountry().equals(deviceLocale.getDisplayCountry())) {
                this.selectedCountryIndex = i;
                this.countryCode = this.countryList.get(i).getCountryCode2();
            }
        }

        // If no country matches, the index stays 0 and the first country is both shown and passed on.
        this.countryCode = this.countryList.get(this.selectedCountryIndex).getCountryCode2();
        this.countryButton.setText(this.countryNames.get(this.selectedCountryIndex));
        this.nextButton.setEnabled(true);
        this.nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_login));
    }

    private void showCountryPicker() {
        // Picker positions follow countryNames, which matches countryList order, so
        // onCountrySelected can use one index for both.
        DialogHelper.showListDialog(this, null, this.countryNames.toArray(new String[0]), (i, j) -> onCountrySelected(i, j));
    }

    private void onCountrySelected(DialogInterface d, int i) {
        this.countryButton.setText(this.countryNames.get(i));
        this.selectedCountryIndex = i;
        this.countryCode = this.countryList.get(i).getCountryCode2();
    }

    private void showDatePicker() {
        // The picker opens at today, not at the last chosen date, and takes Calendar's 0-based
        // month.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, (d, y, m, day) -> onDateSet(d, y, m, day), this.currentYear, this.currentMonth, this.currentDay);

        // Dates after now cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.birthYear = year;
        // DatePicker months are 0-based, so +1 keeps birthMonth 1-based for calculateAge and the
        // text.
        this.birthMonth = month + 1;
        this.birthDay = dayOfMonth;
        this.birthday = this.birthYear + "/" + String.format("%02d", this.birthMonth) + "/" +  String.format("%02d", this.birthDay);
        this.birthdayButton.setText(this.birthday);
    }

    // event listener
    @Override
    public void onClick(View view) {
        // Views are matched by id. Next only reaches validateAge after it has been enabled by a
        // successful load.
        if (view.getId() == this.nextButton.getId()) {
            validateAge();
        } else if (view.getId() == this.countryButton.getId()) {
            showCountryPicker();
        } else if (view.getId() == this.birthdayButton.getId()) {
            showDatePicker();
        }
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the registered filter admits only this
            // action.
            if ("com.RegisterPageActivity".equals(intent.getAction())){
                finish();
            }
        }
    };
}
