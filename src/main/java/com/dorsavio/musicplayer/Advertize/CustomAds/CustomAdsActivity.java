/*
 * Shows the stored ads in a three-column grid with pull-to-refresh. refreshData deserializes the
 * JSON strings that CustomAds saved in TimberApp and refills adsList. The adapter holds that same
 * list object, so clearing the list, refilling it and notifying is enough to redraw the grid. The
 * grid shows entries from the ad1 slot, and an empty result swaps the grid for a placeholder
 * layout.
 */
package com.dorsavio.musicplayer.Advertize.CustomAds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsavio.musicplayer.R;
import com.dorsavio.musicplayer.TimberApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomAdsActivity extends AppCompatActivity {
    private static final String TAG = "FavoriteActivity";
    private CustomAdsActivity mContex;

    private RecyclerView excludeRecyclerView;
    public ArrayList<AdsModel> adsList;
    private CustomAdsAdapter customAdsAdapter;
    private SwipeRefreshLayout swipe_refresh;
    private LinearLayout no_vdo_found_layout;

    /**
     * Gson needs the full generic type List<AdsModel> to build AdsModel items, which a plain class
     * literal cannot express.
     */
    Type bannerType = new TypeToken<List<AdsModel>>() {
    }.getType();
    private Toolbar toolbar;

    ArrayList<AdsModel> adsData1;
    ArrayList<AdsModel> adsData2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ads);

        mContex = this;

        toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.more_apps);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initRecyclerView();
    }

    private void initRecyclerView() {
        // This list object is handed to the adapter and must never be replaced, only cleared and
        // refilled.
        adsList = new ArrayList<>();
        customAdsAdapter = new CustomAdsAdapter(this, adsList);

        no_vdo_found_layout = findViewById(R.id.no_vdo_found_layout);
        excludeRecyclerView = findViewById(R.id.excludeRecyclerView);
        excludeRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        excludeRecyclerView.setAdapter(customAdsAdapter);

        swipe_refresh = findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Loads once on creation; later loads happen only on swipe.
        refreshData();
    }

    /**
     * The work runs synchronously on the calling thread, so the refresh indicator is switched on
     * and off within this one call.
     */
    public void refreshData() {
        swipe_refresh.setRefreshing(true);
        adsList.clear();
        // An empty string means nothing has been stored yet, and the result is treated as an empty
        // list.
        if (!TimberApp.getAds1Data().equals(""))
            adsData1 = new Gson().fromJson(TimberApp.getAds1Data(), bannerType);
        else
            adsData1 = new ArrayList<>();

        if (!TimberApp.getAds2Data().equals(""))
            adsData2 = new Gson().fromJson(TimberApp.getAds2Data(), bannerType);
        else
            adsData2 = new ArrayList<>();

        adsList.addAll(adsData1);
        customAdsAdapter.notifyDataSetChanged();
        // With zero entries the swipe container is hidden, so pull-to-refresh is unavailable until
        // the activity is recreated.
        if (adsList.size() <= 0) {
            swipe_refresh.setVisibility(View.GONE);
            no_vdo_found_layout.setVisibility(View.VISIBLE);
        } else {
            swipe_refresh.setVisibility(View.VISIBLE);
            no_vdo_found_layout.setVisibility(View.GONE);
        }
        swipe_refresh.setRefreshing(false);
    }
}
