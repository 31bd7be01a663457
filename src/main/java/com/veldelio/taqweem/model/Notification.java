/*
 * Holds one push notification's texts, optional action label and link, and read flag, and converts
 * it to and from an org.json JSONObject under snake_case keys such as push_type and long_message.
 * Instances are built either from explicit values or from a stored JSON object. toJSON writes the
 * same keys the JSON constructor reads, so an object can be saved and rebuilt. Every field has a
 * public getter and setter, so instances stay mutable after construction.
 */
package com.veldelio.taqweem.model;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Notification {

    private String pushType;
    private String title;
    private String message;
    private String longTitle;
    private String longMessage;
    private String actionText;
    private String actionLink;
    private boolean read;

    public Notification(String pushType, String title, String message, String longTitle, String longMessage, String actionText, String actionLink, boolean read) {
        this.pushType = pushType;
        this.title = title;
        this.message = message;
        this.longTitle = longTitle;
        this.longMessage = longMessage;
        this.actionText = actionText;
        this.actionLink = actionLink;
        this.read = read;
    }
    
    /**
     * Short form for notifications without extended content; longTitle, longMessage, actionText
     * and actionLink stay null.
     */
    public Notification(String pushType, String title, String message, boolean read) {
        this.pushType = pushType;
        this.title = title;
        this.message = message;
        this.read = read;
    }
    
    /**
     * Reads each field with the opt getters, so a missing key never throws: a missing string
     * becomes an empty string and a missing read value becomes false.
     */
    public Notification(JSONObject jsonObject) {
        this.pushType = jsonObject.optString("push_type");
        this.title = jsonObject.optString("title");
        this.message = jsonObject.optString("message");
        this.longTitle = jsonObject.optString("long_title");
        this.longMessage = jsonObject.optString("long_message");
        this.actionText = jsonObject.optString("action_text");
        this.actionLink = jsonObject.optString("action_link");
        this.read = jsonObject.optBoolean("read");
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {

        // Each call writes the current message to the log at error level.
        Timber.e("@@@@getMessage() = " + message);

        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public String getLongMessage() {
        return longMessage;
    }

    public void setLongMessage(String longMessage) {
        this.longMessage = longMessage;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getActionLink() {
        return actionLink;
    }

    public void setActionLink(String actionLink) {
        this.actionLink = actionLink;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public JSONObject toJSON() {

        // Null fields are left out, because put with a null value removes the key; when that JSON
        // is read back by the JSON constructor, those fields come back as empty strings, not null.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("push_type", pushType);
            jsonObject.put("title", title);
            jsonObject.put("message", message);
            jsonObject.put("long_title", longTitle);
            jsonObject.put("long_message", longMessage);
            jsonObject.put("action_text", actionText);
            jsonObject.put("action_link", actionLink);
            jsonObject.put("read", read);
        } catch (JSONException jsonException) {
            Timber.e("Json Exception: Error converting Notification Object to JSONObject.");
            jsonException.printStackTrace();
        }

        return jsonObject;
    }

}
