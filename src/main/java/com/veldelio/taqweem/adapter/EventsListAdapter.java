package com.veldelio.taqweem.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelio.taqweem.R;
import com.veldelio.taqweem.helper.Helper;
import com.veldelio.taqweem.model.TaqweemEvent;

import java.util.ArrayList;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Adapter over a list of events. The first and last entries are taken as the earliest and latest
 * dates, so the list is expected in date order.
 */
public class EventsListAdapter extends BaseAdapter {
    private static LayoutInflater inflater;
    private Activity activity;
    private boolean currentYear;
    private ArrayList<TaqweemEvent> events;
    private boolean eventHighlighted;
    private DateTime mToday;

    public EventsListAdapter(Activity activity, ArrayList<TaqweemEvent> events) {
        this.activity = activity;
        this.events = events;
        // The inflater is static and shared by every instance; each new adapter replaces it with
        // one from its own activity.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mToday = new DateTime();
        this.eventHighlighted = false;
    }

    @Override
    public int getCount() {
        return this.events.size();
    }

    @Override
    public Object getItem(int position) {
        return this.events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TaqweemEvent event = this.events.get(position);
        View itemView = inflater.inflate(R.layout.events_list_item, null);
        // Only the first event after today in the list gets marked, whichever rows are drawn first,
        // and only when today falls in the list's span. eventHighlighted blocks further marks until
        // notifyDataSetChanged clears it. The mark is stored on the event itself, so it survives
        // later getView calls for that row.
        if (this.currentYear && !this.eventHighlighted) {
            DateTime eventDate = event.getDateObject();
            if (this.mToday.isBefore(eventDate) && (position == 0 || !this.mToday.isBefore(this.events.get(position - 1).getDateObject()))) {
                Timber.i("In mToday.isBefore(eventDate): " + event.getTitle());
                event.setNextEvent(true);
                this.eventHighlighted = true;
            }
        }
        if (event.isNextEvent()) {
            itemView.setBackgroundResource(R.drawable.list_item_highlighted);
        }
        TextView eventTitle = itemView.findViewById(R.id.event_title);
        TextView eventDateH = itemView.findViewById(R.id.event_day);
        TextView eventDateM = itemView.findViewById(R.id.event_dateM);
        TextView eventDaysLeft = itemView.findViewById(R.id.event_daysleft);
        eventTitle.setText(event.getTitle());
        eventDateH.setText(Helper.toArabic(this.activity.getApplicationContext(), event.getDay() + " " + event.getDateH()));
        eventDateM.setText(Helper.toArabic(this.activity.getApplicationContext(), event.getDateM()));
        if (event.getDaysleft() > 0) {
            eventDaysLeft.setText(Helper.toArabic(this.activity.getApplicationContext(), event.getDaysleft() + " يوم"));
        } else {
            // Events with zero or negative days left hide the box but keep its layout space.
            itemView.findViewById(R.id.container_daysleft).setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        Timber.i("In notifyDataSetChanged()");
        // currentYear is only computed here. Until the first notifyDataSetChanged it is false, so
        // no event is highlighted.
        this.currentYear = isCurrentYear();
        this.eventHighlighted = false;
        super.notifyDataSetChanged();
    }

    // True when today lies between 30 days before the first event and the last event.
    private boolean isCurrentYear() {
        // An empty list has no span. Both bounds are exclusive. Example: a first event on 10 March
        // in a non-leap year gives a start of 8 February.
        if (this.events.isEmpty()) {
            return false;
        }
        DateTime startDate = this.events.get(0).getDateObject().minusDays(30);
        DateTime endDate = this.events.get(this.events.size() - 1).getDateObject();
        Timber.i("In isCurrentYear(): " + this.mToday.isAfter(startDate) + ":" + this.mToday.isBefore(endDate));
        return this.mToday.isAfter(startDate) && this.mToday.isBefore(endDate);
    }
}
