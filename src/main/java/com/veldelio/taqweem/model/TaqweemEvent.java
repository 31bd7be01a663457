/*
 * Holds one event's title, day text and two date strings, plus a flag for the next upcoming event.
 * The Gregorian string is parsed again on every call that works out how far away the event is.
 */
package com.veldelio.taqweem.model;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * One yearly event. dateH is its Hijri date and dateM its Gregorian date, both written
 * yyyy-MM-dd, for example "1448-01-01" and "2026-06-16".
 */
public class TaqweemEvent {

    private String title;
    private String day;
    private String dateH;
    private String dateM;
    /**
     * Not set by the constructor, so it stays false until setNextEvent marks this event.
     */
    private boolean nextEvent;

    public TaqweemEvent(String title, String day, String dateH, String dateM) {
        this.title = title;
        this.day = day;
        this.dateH = dateH;
        this.dateM = dateM;
    }

    public String getTitle() {
        return title;
    }

    public String getDay() {
        return day;
    }

    public String getDateH() {
        return dateH;
    }

    public String getDateM() {
        return dateM;
    }

    public String getHijriDate() {
        return dateH;
    }

    public String getDate() {
        return dateM;
    }

    /**
     * Midnight of the Gregorian date in the default time zone.
     */
    public DateTime getDateObject() {
        return DateTime.parse(dateM);
    }

    /**
     * Whole days from the start of today to the event: 0 on its day, negative once it has passed.
     */
    public int getDaysleft() {
        // Both ends are local midnights, so the time of day never rounds. An event dated tomorrow
        // gives 1 whether it is now 00:01 or 23:59.
        return Days.daysBetween(new DateTime().withTimeAtStartOfDay(), getDateObject()).getDays();
    }

    public boolean isNextEvent() {
        return nextEvent;
    }

    public void setNextEvent(boolean nextEvent) {
        this.nextEvent = nextEvent;
    }
}
