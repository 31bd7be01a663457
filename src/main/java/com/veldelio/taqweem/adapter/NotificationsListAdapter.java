/*
 * Fills a ListView with one row per Notification from the list it is given, showing each one's
 * title and message. The list is kept by reference, so changes to it appear once the adapter is
 * notified.
 */
package com.veldelio.taqweem.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelio.taqweem.R;
import com.veldelio.taqweem.model.Notification;

import java.util.ArrayList;

public class NotificationsListAdapter extends BaseAdapter {
    /**
     * Static, so all instances share it, and each new adapter resets it from its own activity's
     * system service.
     */
    private static LayoutInflater inflater;
    private Activity activity;
    private ArrayList<Notification> notifications;

    public NotificationsListAdapter(Activity activity, ArrayList<Notification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return this.notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the order holds. A notification added
        // at the front shifts every id by one.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Notification notification = this.notifications.get(position);
        // Inflated with no parent, so the row root's layout parameters come from the ListView and
        // not from the layout file. A new row is built on each call.
        View itemView = inflater.inflate(R.layout.notifications_list_item, null);
        TextView notificationTitle = itemView.findViewById(R.id.push_title);
        TextView notificationMessage = itemView.findViewById(R.id.push_message);
        notificationTitle.setText(notification.getTitle());
        notificationMessage.setText(notification.getMessage());
        return itemView;
    }
}
