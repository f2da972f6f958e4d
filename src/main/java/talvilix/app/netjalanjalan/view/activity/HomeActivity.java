/*
 * Builds the home screen in onCreate in this order: the toolbar, then the pager with
 * PoiPagerAdapter linked to the tab strip, a custom view on every tab, and this activity as the
 * single click listener for the three buttons, and finally onCheckConnection. onClick opens the
 * explore or search screen directly. The profile button opens the profile only for a signed-in
 * user; otherwise it records where sign-in was started from and opens sign-in.
 */
package talvilix.app.netjalanjalan.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.view.activity.authentication.AuthenticationActivity;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;
import talvilix.app.netjalanjalan.view.adapter.PoiPagerAdapter;

/**
 * Home screen: the five tabs of PoiPagerAdapter, and buttons to explore, search and the profile.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button btnExplore, btnSearch, btnProfile;
    private PoiPagerAdapter poiPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        btnExplore = (Button) findViewById(R.id.btn_explore);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnProfile = (Button) findViewById(R.id.btn_profile);

        poiPagerAdapter = new PoiPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(poiPagerAdapter);
        // setupWithViewPager makes one tab per adapter page and drops any tabs already there, so
        // the custom views must be set after it; if the adapter later reports a data change, the
        // tabs are rebuilt and these views are lost.
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets the adapter's own label and icon view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(poiPagerAdapter.getTabView(i));
        }

        btnExplore.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnProfile.setOnClickListener(this);

        onCheckConnection(this);
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener, so the clicked view is matched by identity; any
        // other view does nothing.
        if (v == btnExplore) {
            startActivity(new Intent(HomeActivity.this, ExploreActivity.class));
        } else if (v == btnSearch) {
            startActivity(new Intent(HomeActivity.this, SearchViewActivity.class));
        } else if (v == btnProfile) {
            // A signed-in user goes straight to the profile and nothing is saved.
            if (PreferenceHelper.getInstance().isAuthenticated()) {
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
            } else {
                // Sign-in reads signInVia to choose the next screen; anything but "video" opens the profile
                PreferenceHelper.getInstance().saveSession("signInVia", "profile");
                startActivity(new Intent(HomeActivity.this, AuthenticationActivity.class));
            }
        }
    }
}
