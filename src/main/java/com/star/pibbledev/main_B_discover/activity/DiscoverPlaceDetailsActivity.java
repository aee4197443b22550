/*
 * Shows a single place on a Google map. onCreate inflates the layout and calls initLayout.
 * initLayout reads the place title and latitude/longitude strings from the launching intent, sets
 * the header, and requests the map asynchronously. When the map is ready, onMapReady parses the
 * stored strings, adds a red location marker titled with the place name, and centres the camera on
 * it. Both the header back button and the system back key close the screen with the same exit
 * animation.
 */
package com.star.pibbledev.main_B_discover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.utils.Utils;

public class DiscoverPlaceDetailsActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    ImageButton img_back;
    TextView txt_title;

    /**
     * The coordinates stay as strings from the intent and are parsed only in onMapReady, which
     * runs after initLayout has stored them.
     */
    String str_place, str_lat, str_lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_discover_place_detail);
        setLightStatusBar();

        initLayout();
    }

    private void initLayout() {
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);

        str_place = getIntent().getStringExtra("place_title");
        str_lat = getIntent().getStringExtra("lat");
        str_lng = getIntent().getStringExtra("lng");

        // The header gets the place title passed through Utility.truncate with a limit of 20.
        txt_title.setText(Utility.truncate(str_place, 20));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // If the layout has no map fragment under this id, onMapReady is never called and only the
        // title is shown.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng location = new LatLng(Utils.tryParseDouble0(str_lat), Utils.tryParseDouble0(str_lng));
        googleMap.addMarker(new MarkerOptions().position(location).title(str_place).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red)));
        // newLatLng moves only the centre of the map and keeps the current zoom level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }
}
