/*
 * Lets Robolectric create the Application, resolves the launcher intent and builds that activity
 * through setup. It then walks the content view tree and prints its texts. show returns the
 * activity, so start can click the menu item named by the system property and show whatever intent
 * that click started. An intent with no component, such as a share chooser, cannot be built into
 * an activity, so show prints its wrapped text and returns null.
 */
package com.veldelio.taqweem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the app as Android does (the Application that
 * the manifest names, then its launcher activity) and prints what the screen shows; with
 * -Dmenu=ID it then picks that menu item and prints the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String menu = System.getProperty("menu");
        if (menu != null) {
            // getIdentifier turns the id name given on the command line into its resource id
            // within this package.
            shadowOf(main).clickMenuItem(app.getResources().getIdentifier(menu, "id", app.getPackageName()));
            show(shadowOf(main).getNextStartedActivity());
        }
    }

    private static Activity show(Intent intent) throws Exception {
        // No component means there is no class to build, so only the inner send intent's text is
        // printed.
        if (intent.getComponent() == null) {
            Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("== " + intent.getAction() + ": " + send.getStringExtra(Intent.EXTRA_TEXT));
            return null;
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Gives work on other threads, such as a download, two seconds to post its result.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + type.getSimpleName() + " (" + activity.getTitle() + ")");
        StringBuilder line = new StringBuilder();
        // Starting at the content view prints the activity's own layout and skips the window decor
        // around it.
        print(activity.findViewById(android.R.id.content), line);
        System.out.println(line.toString().trim());
        return activity;
    }

    /** Prints the visible texts; a list prints one line a row, "*" marking a highlighted row. */
    private static void print(View view, StringBuilder line) {
        // A hidden view prints nothing, children included; both INVISIBLE and GONE are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows come straight from the adapter, so every row prints even when the list was
                // never laid out, each on its own line.
                View row = list.getAdapter().getView(i, null, list);
                // The highlight is the only image a row takes as its background.
                StringBuilder rowLine = new StringBuilder(row.getBackground() instanceof BitmapDrawable ? "* " : "");
                print(row, rowLine);
                System.out.println(rowLine.toString().trim());
            }
        } else if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels print; each text is followed by a bar
            // separator.
            line.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
