/*
 * Shows one stored notification in full, looked up through NotificationParser by the
 * notification_id extra, with a single action button. What the button does depends on the
 * notification's push type. It opens the update screen, the share chooser or the settings screen,
 * and any other type opens the notification's action link in a viewer.
 */
package com.veldelio.taqweem.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.taqweem.R;
import com.veldelio.taqweem.helper.NotificationParser;
import com.veldelio.taqweem.model.Notification;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    private Notification notification;

    //--------------------------------------------------------------------------------------------
    //                                      Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // A missing extra falls back to id 0.
        notification = NotificationParser.getNotification(this,
                getIntent().getIntExtra("notification_id", 0));

        TextView tv_notification_title = this.findViewById(R.id.tv_notification_title);
        TextView tv_notification_message = this.findViewById(R.id.tv_notification_message);
        Button btn_action_link = this.findViewById(R.id.btn_action_link);

        tv_notification_title.setText(notification.getLongTitle());
        // Each pair of backslashes in the stored message becomes one; for example, the stored
        // characters a, backslash, backslash, b are shown as a, backslash, b.
        tv_notification_message.setText(notification.getLongMessage().replace("\\\\", "\\"));
        btn_action_link.setText(notification.getActionText());
        btn_action_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String pushType = notification.getPushType();
        // Type strings are matched exactly and case-sensitively, and any unmatched type, including
        // a new one, opens the action link.
        if (pushType.equals("update_taqweem"))
            fireUpdateActivityIntent();
        else if (pushType.equals("share_app"))
            fireShareIntent();
        else if (pushType.equals("open_settings"))
            fireSettingsActivityIntent();
        else
            fireLinkIntent(notification.getActionLink());
    }

    /**
     * Start Update Activity
     */
    private void fireUpdateActivityIntent() {
        startActivity(new Intent(this, UpdateActivity.class));
    }

    /**
     * Start Settings Activity
     */
    private void fireSettingsActivityIntent() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Start Share App Activity
     */
    private void fireShareIntent() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.intent_app_share_text));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.intent_app_share_title)));
    }


    /**
     * Start Link Activity
     *
     * @param link link Url
     */
    private void fireLinkIntent(String link) {
        // ACTION_VIEW lets the system pick an app for the parsed URI, such as a browser for an
        // https link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        startActivity(i);
    }


}
