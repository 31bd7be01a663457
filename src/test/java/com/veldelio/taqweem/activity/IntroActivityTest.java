/*
 * Checks the first start. A fresh MainActivity launches IntroActivity from a background thread;
 * the intro holds four slides, the first titled from resources; and pressing done finishes it. A
 * second MainActivity built in the same test then starts nothing, because it sees the state the
 * first run left.
 */
package com.veldelio.taqweem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veldelio.taqweem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** Idles the main looper until MainActivity's intro thread has posted, for at most two seconds. */
    private static Intent nextStarted(MainActivity main) throws InterruptedException {
        // Real sleeps let the background thread run, and each idle then runs whatever it posted to
        // the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void firstStartShowsTheFourSlidesOnce() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = nextStarted(main);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // Lets the slide fragments attach before their views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.getSlides().size());
        TextView title = activity.getSlides().get(0).getView().findViewById(com.github.paolorotolo.appintro.R.id.title);
        assertEquals(activity.getString(R.string.intro_slide1_title), title.getText().toString());
        activity.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(activity.isFinishing());

        // Null after the full wait means no intro was launched this time.
        assertNull(nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}
