/*
 * Shows a four-slide introduction built on the AppIntro2 library. Each slide takes a title, a
 * description, a drawable and a background color from resources. MainActivity starts it on first
 * launch, and pressing done closes it.
 */
package com.veldelio.taqweem.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.veldelio.taqweem.R;

public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added, so reordering these calls reorders the
        // introduction.
        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro_slide1_title),
                getResources().getString(R.string.intro_slide1_description),
                R.drawable.d1,
                getResources().getColor(R.color.intro_slide1_bg_color)));

        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro_slide2_title),
                getResources().getString(R.string.intro_slide2_description),
                R.drawable.d2,
                getResources().getColor(R.color.intro_slide2_bg_color)));

        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro_slide3_title),
                getResources().getString(R.string.intro_slide3_description),
                R.drawable.d3,
                getResources().getColor(R.color.intro_slide3_bg_color)));

        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro_slide4_title),
                getResources().getString(R.string.intro_slide4_description),
                R.drawable.d4,
                getResources().getColor(R.color.intro_slide4_bg_color)));

        // With the skip button hidden, the next and done buttons enabled a few lines below are the
        // way forward through the slides.
        showStatusBar(false);
        showSkipButton(false);
        setFadeAnimation();
        setProgressButtonEnabled(true);
        setVibrate(true);
        // Sets the strength of the vibration on button presses, which only applies because
        // setVibrate is turned on just above.
        setVibrateIntensity(30);
    }

    @Override
    public void onSlideChanged() {
    }

    @Override
    public void onNextPressed() {
    }

    @Override
    public void onDonePressed() {
        // Finishing returns to the screen that started the introduction, which is MainActivity in
        // the code here.
        finish();
    }

}
