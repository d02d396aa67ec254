/*
 * Main screen built in code. setContentView turns the TITLES string ids into a plain ListView, and
 * a tap on row n starts GALLERIES[n]. As the root screen it names no parent and reports none
 * reachable, so AndromoActivity shows no Up arrow and Home falls through to the platform.
 */
package com.Albelio.Backgroundsformessenger;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The main screen: lists the galleries by title; tapping one opens it.
 */
public class Dashboard extends AndromoActivity {
    /**
     * Parallel to TITLES: index n in both arrays must describe the same gallery, since the tapped
     * row position picks the class.
     */
    static final Class<?>[] GALLERIES = {
            Gallery116101.class, Gallery116102.class, Gallery116103.class, Gallery116105.class,
            Gallery116112.class, Gallery116180.class, Gallery117195.class, Gallery117355.class,
            Gallery117357.class, Gallery120673.class, Gallery131954.class};
    static final int[] TITLES = {
            R.string.Gallery116101_activity_title, R.string.Gallery116102_activity_title,
            R.string.Gallery116103_activity_title, R.string.Gallery116105_activity_title,
            R.string.Gallery116112_activity_title, R.string.Gallery116180_activity_title,
            R.string.Gallery117195_activity_title, R.string.Gallery117355_activity_title,
            R.string.Gallery117357_activity_title, R.string.Gallery120673_activity_title,
            R.string.Gallery131954_activity_title};

    @Override
    protected void setContentView() {
        // Titles are resolved once, in TITLES order, so row positions line up with GALLERIES.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index, which equals the array index because the adapter
                // holds the titles in the same order.
                ActivityNavigator.start(Dashboard.this, new Intent(Dashboard.this, GALLERIES[position]));
            }
        });
        setContentView(list);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Empty, so onOptionsItemSelected never starts a parent from this screen.
        return new String[0];
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
