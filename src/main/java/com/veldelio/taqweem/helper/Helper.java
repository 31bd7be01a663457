/*
 * Static helpers shared by the screens: preference lookups for the default year and the digit
 * style, sharing and copying an event's details as plain text, digit conversion between Western
 * and Arabic-Indic forms, and the app's version name. Share and copy build the same text through
 * one private formatter.
 */
package com.veldelio.taqweem.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.veldelio.taqweem.R;
import com.veldelio.taqweem.model.TaqweemEvent;

import timber.log.Timber;

public class Helper {
    public static final String PREF_KEY_TAQWEEM_CURRENT_YEAR_ID = "taqweem_current_year_id";
    public static final String PREF_KEY_TAQWEEM_VERSION = "taqweem_version";
    public static final String PREF_NAME = "com.veldelio.taqweeem";
    public static final String TAQWEEM_DATA_FILE_NAME = "taqweem_events_data";

    public static int getDefaultYearId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The year preference is stored as a string. When it is unset, the current year id from
        // TaqweemParser is used, and a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(pref.getString("pref_key_default_year", TaqweemParser.getCurrentYearID(context)));
    }

    public static void shareEvent(Context context, TaqweemEvent event) {
        Timber.i("Starting the shareEvent() method...");
        String details = formatEventDetails(context, event);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, details);
        sendIntent.setType("text/plain");
        // Wrapping the intent in a chooser shows the app picker each time, under the given title.
        context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.intent_event_share_title)));
    }

    public static void copyEvent(Context context, TaqweemEvent event) {
        Timber.i("Starting the copyEvent() method...");
        String details = formatEventDetails(context, event);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", details);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getText(R.string.toast_event_copy_success), Toast.LENGTH_SHORT).show();
    }

    private static String formatEventDetails(Context context, TaqweemEvent event) {
        // Arguments fill the format string in this order: title, day, Hijri date, then date.
        return context.getString(R.string.intent_event_share_text, event.getTitle(), event.getDay(), event.getHijriDate(), event.getDate());
    }

    public static String toArabic(Context context, String text) {
        if (useEnglishNumbers(context)) {
            Timber.i("useEnglishNumbers: true");
            return text.replaceAll("-", " - ");
        }
        // Each Western digit is swapped for its Arabic-Indic form and each hyphen gets a space on
        // both sides. For example, "12-3" becomes "١٢ - ٣". The English path above applies only
        // the hyphen spacing.
        return text.replaceAll("1", "١").replaceAll("2", "٢").replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5", "٥").replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨").replaceAll("9", "٩").replaceAll("0", "٠").replaceAll("-", " - ");
    }

    public static String toEnglish(Context context, String text) {
        // Only the digits are reversed, so hyphen spacing added by toArabic stays in the text.
        return text.replaceAll("١", "1").replaceAll("٢", "2").replaceAll("٣", "3").replaceAll("٤", "4").replaceAll("٥", "5").replaceAll("٦", "6").replaceAll("٧", "7").replaceAll("٨", "8").replaceAll("٩", "9").replaceAll("٠", "0");
    }

    public static String getVersionNumber(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Error in getting the version name...");
            // Falls back to "1.0" when the package cannot be found.
            return "1.0";
        }
    }

    public static boolean useEnglishNumbers(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Off by default, so digits show in Arabic-Indic form unless the user opts in.
        return pref.getBoolean("pref_key_use_english_numbers", false);
    }
}
