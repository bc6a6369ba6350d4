/*
 * Activity that applies a saved color theme, then shows three ExploreFragment pages in a ViewPager
 * linked to a TabLayout labeled Category, Recent and Trending, and opens on the middle page. The
 * toolbar's default title is hidden, and a custom TextView inside the toolbar shows the fixed
 * title. The theme is chosen from the "color" preference before the layout is inflated.
 */
package com.prisanex.belbetia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class Community extends AppCompatActivity {

    SharedPreferences preferences;
    Resources resources;
    String colorTheme;
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only Wi-Fi and mobile networks count here; other transports, such as Ethernet, report
        // false even when connected.
        return (wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade-out and no enter animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = this.getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to "grey" when nothing is stored. A value matching none of the branches keeps
        // the manifest theme and leaves the navigation bar color unchanged.
        colorTheme = preferences.getString("color", "grey");
        // setting theme
        if(colorTheme.equals("grey")){
            // setTheme must come before setContentView, or the layout is inflated with the
            // previous theme.
            setTheme(R.style.AppTheme_NoActionBar);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
        }
        else if(colorTheme.equals("blue")) {
            setTheme(R.style.AppThemeBlue_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
        }
        else if(colorTheme.equals("black")) {
            setTheme(R.style.AppThemeBlack_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
        }
        setContentView(R.layout.activity_community);
        //  Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Checking Network Connection
        isNetworkAvailable(Community.this);
        // The title view is looked up inside the toolbar, not in the whole window.
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_titlexx);
        // Hides the action bar's own title so that only the custom TextView shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //Tabs
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        ThreeTabPagerAdapter adapter = new ThreeTabPagerAdapter(getSupportFragmentManager());
        // All three pages are separate ExploreFragment instances with empty page titles; the tab
        // labels are set below.
        adapter.addFragment(new ExploreFragment(), "");
        adapter.addFragment(new ExploreFragment(), "");
        adapter.addFragment(new ExploreFragment(), "");
        viewPager.setAdapter(adapter);
        // Starts on index 1, the "Recent" tab.
        viewPager.setCurrentItem(1);
        title.setText("COMMUNITY");
        // setupWithViewPager builds the tabs from the adapter's empty page titles, so the labels
        // must be set after this call to remain visible.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("Category");
        tabLayout.getTabAt(1).setText("Recent");
        tabLayout.getTabAt(2).setText("Trending");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each of positions 0 to 2 sets the same title text.
                int tabPosition = tab.getPosition();
                if (tabPosition == 0) {
                    title.setText("COMMUNITY");
                } else if (tabPosition == 1) {
                    title.setText("COMMUNITY");
                } else if (tabPosition == 2) {
                    title.setText("COMMUNITY");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


}
