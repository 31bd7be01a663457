/*
 * Lists the stored notifications and opens NotificationActivity for the tapped one, passing its
 * adapter item id as the notification_id extra. The list is loaded once from NotificationParser
 * when the activity is created, and onResume only redraws it. The up button returns to
 * MainActivity instead of simply finishing this screen.
 */
package com.veldelio.taqweem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.taqweem.R;
import com.veldelio.taqweem.adapter.NotificationsListAdapter;
import com.veldelio.taqweem.helper.NotificationParser;
import com.veldelio.taqweem.model.Notification;

import java.util.ArrayList;

import timber.log.Timber;

public class NotificationListActivity extends AppCompatActivity {

    private ListView mNotificationsListView;
    private NotificationsListAdapter mAdapter;
    /**
     * Owned here and handed to the adapter, which reads from this same list.
     */
    private ArrayList<Notification> mNotificationsList;


    //--------------------------------------------------------------------------------------------
    //                                      Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        bindViews();
    }


    //--------------------------------------------------------------------------------------------
    //                                      Private Functions
    //--------------------------------------------------------------------------------------------
    private void bindViews() {
        mNotificationsListView = findViewById(R.id.list_notifications);
        mNotificationsList = new ArrayList<Notification>();
        // Filled only here; onResume does not refill this list, so it reflects the parser's data
        // at creation time.
        mNotificationsList.addAll(NotificationParser.getNotificationList(this));
        mAdapter = new NotificationsListAdapter(NotificationListActivity.this, mNotificationsList);
        mNotificationsListView.setAdapter(mAdapter);
        mNotificationsListView.setClickable(true);
        mNotificationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Timber.i("mNotificationsListView id=" + id);
                Intent i = new Intent(NotificationListActivity.this, NotificationActivity.class);
                // The id is narrowed to int because NotificationActivity reads it with
                // getIntExtra, where a missing extra would fall back to 0.
                i.putExtra("notification_id", (int) id);
                startActivity(i);
            }
        });
    }


    //--------------------------------------------------------------------------------------------
    //                                     Life Cycle
    //--------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the action bar's up arrow.
            case android.R.id.home:
                Intent i = new Intent(NotificationListActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities stacked above an existing MainActivity in the
                // task, and finish closes this screen, so back does not return to the list.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
