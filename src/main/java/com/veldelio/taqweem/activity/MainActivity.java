/*
 * Shows the calendar events for one year in a list with a header title and a footer, read through
 * TaqweemParser for the year id held in mDisplayedYearId. onCreate binds the views, picks the
 * default year, fills the list, loads a banner ad and may launch the introduction. Tapping an
 * event opens a DialogPlus sheet with copy and share actions. The menu opens a year chooser that
 * reloads the list and reports the chosen year to OneSignal as a tag.
 */
package com.veldelio.taqweem.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.onesignal.OneSignal;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.veldelio.taqweem.R;
import com.veldelio.taqweem.adapter.EventsListAdapter;
import com.veldelio.taqweem.helper.Helper;
import com.veldelio.taqweem.helper.TaqweemParser;
import com.veldelio.taqweem.model.TaqweemEvent;

import java.util.ArrayList;

import org.json.JSONObject;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {

    private JSONObject mRawData;
    private ListView mEventsListView;
    private TextView mHeaderView, mYearTitleTextView;
    private View mFooterView;
    private EventsListAdapter mAdapter;
    private ArrayList<TaqweemEvent> mEventsList;
    /**
     * Kept so the year chooser can close an open event sheet before showing itself.
     */
    private DialogPlus mEventDialog;
    /**
     * Index of the year currently listed; it is passed to the event and title lookups and compared
     * with the chooser's row index.
     */
    private int mDisplayedYearId;
    private AdView mAdView;


    //--------------------------------------------------------------------------------------------
    //                                      Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views and the adapter must exist before showTaqweem, which writes into mEventsList,
        // mHeaderView and mAdapter.
        bindViews();
        mDisplayedYearId = Helper.getDefaultYearId(this);
        // The starting year is reported as a OneSignal tag, and the chooser sends the same tag
        // again whenever the year changes.
        OneSignal.sendTag("default_year_id", String.valueOf(mDisplayedYearId));
        showTaqweem();
        initAds();

        showAppIntro();
    }

    /**
     * Show App Introduction if app starts for the first time
     */
    private void showAppIntro() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The preference read happens on this worker thread, while the launch
                        // itself is handed to the UI thread below.
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        // The flag defaults to true, so a missing key, as on a fresh install or
                        // after cleared data, shows the introduction.
                        if (prefs.getBoolean("AppFirstStart-v18", true)) {
                            final Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(intent);

                                }
                            });
                            // The flag is cleared right after the launch is posted, so later
                            // starts skip the introduction even if the user leaves it early; apply
                            // writes in the background.
                            final SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("AppFirstStart-v18", false);
                            editor.apply();
                        }
                    }
                }
        ).start();
    }

    private void initAds() {
        // The completion callback only logs, and the ad request below is sent without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Timber.d("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Each handled item returns true; any other id falls through to the superclass.
        switch (id) {
            case R.id.action_choose:
                showYearsChooserDialog();
                return true;
            case R.id.action_notifications:
                Timber.i("Notifications Option Selected!");
                startActivity(new Intent(this, NotificationListActivity.class));
                return true;
            case R.id.action_settings:
                Timber.i("Settings Option Selected!");
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_update_taqweem:
                Timber.i("Update Option Selected!");
                startActivity(new Intent(this, UpdateActivity.class));
                return true;
            case R.id.action_share:
                Timber.i("Share Option Selected!");
                // This builds the same plain-text share chooser that NotificationActivity uses for
                // its share_app action.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.intent_app_share_text));
                startActivity(Intent.createChooser(share, getResources().getString(R.string.intent_app_share_title)));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //--------------------------------------------------------------------------------------------
    //                                      Private Functions
    //--------------------------------------------------------------------------------------------

    private void bindViews() {
        mEventsListView = findViewById(R.id.list_events);
        // This list instance is shared with the adapter, and later reloads change it in place so
        // the adapter keeps seeing it.
        mEventsList = new ArrayList<TaqweemEvent>();
        mAdapter = new EventsListAdapter(MainActivity.this, mEventsList);
        mHeaderView = (TextView) getLayoutInflater().inflate(R.layout.list_header, mEventsListView, false);
        // The header and footer are not selectable. The header takes list position 0, which shifts
        // every position by one. Clicks therefore use the adapter's item id, not the position.
        mEventsListView.addHeaderView(mHeaderView, null, false);
        mFooterView = getLayoutInflater().inflate(R.layout.list_footer, mEventsListView, false);
        mEventsListView.addFooterView(mFooterView, null, false);
        mEventsListView.setAdapter(mAdapter);
        mEventsListView.setClickable(true);
        mEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEventDetails((int) id);
            }
        });
    }

    private void showTaqweem() {
        addEventsToListView();
        // Moves the selection to the first row below the header, so a newly chosen year is shown
        // from its top.
        mEventsListView.setSelectionAfterHeaderView();
    }

    private void addEventsToListView() {
        // Clearing and then adding keeps the adapter's list reference valid; assigning a new list
        // would leave the adapter showing the old events even after notifyDataSetChanged.
        mEventsList.clear();
        mEventsList.addAll(TaqweemParser.getEventsList(this, mDisplayedYearId));
        String yearTitle = TaqweemParser.getYearTitle(this, mDisplayedYearId);
        // The localized list_view_title format receives the year title, and the combined text goes
        // through Helper.toArabic before it becomes the header.
        mHeaderView.setText(Helper.toArabic(this,
                String.format(getString(R.string.list_view_title), yearTitle)));
        mAdapter.notifyDataSetChanged();
    }

    private void showEventDetails(final int id) {
        Timber.i("List item clicked: id= %d", id);
        // The event is fetched again by year and id instead of being taken from mEventsList, so
        // the clicked id must be one that TaqweemParser accepts for mDisplayedYearId.
        final TaqweemEvent event = TaqweemParser.getEvent(this, mDisplayedYearId, id);

        // Inflated with no parent because DialogPlus wraps it in its own ViewHolder.
        RelativeLayout eventDetailsLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.event_details, null);
        ((TextView) eventDetailsLayout.findViewById(R.id.event_details_title)).setText(event.getTitle());
        ((TextView) eventDetailsLayout.findViewById(R.id.event_details_subtitle)).setText(event.getDay());
        ((TextView) eventDetailsLayout.findViewById(R.id.event_details_dateM)).setText(Helper.toArabic(this, event.getDate()));
        ((TextView) eventDetailsLayout.findViewById(R.id.event_details_dateH)).setText(Helper.toArabic(this, event.getHijriDate()));

        // Saved in the field so showYearsChooserDialog can close it; each tap builds a new sheet
        // and overwrites the reference.
        mEventDialog = DialogPlus.newDialog(this)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        Timber.i("DialogPlus item clicked: view id=" + view.getId());
                        // The copy and share buttons inside the details layout are matched by view
                        // id, and clicks on any other view do nothing.
                        switch (view.getId()) {
                            case R.id.event_copy:
                                Helper.copyEvent(MainActivity.this, event);
                                break;
                            case R.id.event_share:
                                Helper.shareEvent(MainActivity.this, event);
                                break;
                            default:
                                break;
                        }

                    }
                })
                .setContentHolder(new ViewHolder(eventDetailsLayout))
                .setPadding(30, 10, 30, 30)
                .setCancelable(true)
                .create();
        mEventDialog.show();

    }

    public void showYearsChooserDialog() {
        // An open event sheet is closed first, so it does not stay over the chooser showing an
        // event from the year being replaced.
        if (mEventDialog != null && mEventDialog.isShowing()) {
            mEventDialog.dismiss();
        }
        String[] yearTitles = TaqweemParser.getYearTitles(this);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(Html.fromHtml(getResources().getString(R.string.dialog_chooser_title)));
        // The tapped row index is used directly as the year id, so the order of getYearTitles must
        // match the ids the parser expects. Choosing the current year again does nothing.
        adb.setItems(yearTitles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Timber.i("Dialog List item clicked: id= %d", which);
                if (which != mDisplayedYearId) {
                    mDisplayedYearId = which;
                    OneSignal.sendTag("default_year_id", String.valueOf(mDisplayedYearId));
                    showTaqweem();
                }
            }
        });
        adb.create().show();

    }


    //--------------------------------------------------------------------------------------------
    //                                      Life Cycle
    //--------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return from other screens such as settings; the data itself is not
        // reloaded here.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
