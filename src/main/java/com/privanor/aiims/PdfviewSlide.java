/*
 * Full-screen two-page swipe view: page 0 shows a PDF view fragment and page 1 a comment list
 * fragment, with an animated dot indicator bound to the pager. An interstitial ad starts loading
 * on creation. Back shows the ad if it has loaded, otherwise it goes straight to pdfList. Closing
 * the ad requests a fresh one, then also opens pdfList and finishes, so both back paths end the
 * same way.
 */
package com.privanor.aiims;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

public class PdfviewSlide extends AppCompatActivity {
    /**
     * Loading is asynchronous, so isLoaded may still be false when back is pressed soon after
     * opening.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    ViewPager pager;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and fullscreen flags are set before setContentView, which the
        // window requires for feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The support action bar is hidden as well, so only the pager and indicator fill the
        // screen.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_pdfview_slide);
        pager = findViewById(R.id.viewPager);
        MyPagerAdapter adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapterViewPager);
        PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setViewPager(pager);
        pageIndicatorView.setAutoVisibility(true);
        pageIndicatorView.setAnimationType(AnimationType.THIN_WORM);
        pageIndicatorView.setInteractiveAnimation(true);
        pageIndicatorView.setSelectedColor(Color.parseColor("#FF1744"));
        pageIndicatorView.setUnselectedColor(Color.parseColor("#616161"));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.in_ad_unit_id));
        requestNewInterstitial();
        // The listener overrides only onAdClosed. If loading never completes, isLoaded stays false
        // and back takes the direct path to pdfList.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                Intent mainIntent = new Intent(PdfviewSlide.this, pdfList.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent mainIntent = new Intent(this, pdfList.class);
            startActivity(mainIntent);
            finish();
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so the pager asks only for positions 0 and 1.
            return 2;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            // FragmentPagerAdapter calls this only when the fragment manager does not already hold
            // the fragment for that position.
            switch (pos) {
                case 0:
                    fragment = pdfViewFragment.newInstance("FirstFragment, Instance 1");
                    break;
                case 1:
                    fragment = CommentListFragment.newInstance("SecondFragment, Instance 1");
                    break;
                default:
                    fragment = pdfViewFragment.newInstance("ThirdFragment, Default");
                    break;
            }
            return fragment;
        }
    }
}
