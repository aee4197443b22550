/*
 * Shows one place on a map with a red marker, and a title bar holding the place name. onCreateView
 * stores place_title, lat and lng from the arguments, then asks the child map fragment for its map
 * asynchronously. onMapReady reads those fields, parses the coordinates, places the marker and
 * centres the camera on it. The back button pops the fragment back stack.
 */
package com.star.pibbledev.main_B_discover.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.utils.Utils;

public class DiscoverPlaceDetailsFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {
    public static final String TAG = "pbbDiscoverPlaceDetailsFragment";
    Context mContext;
    ImageButton img_back;
    TextView txt_title;
    View view;

    boolean bHome, bDiscover, bProfile, bAI;
    /**
     * Coordinates are kept as the argument strings and only parsed in onMapReady.
     */
    String lat, lng, place;

    public DiscoverPlaceDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.activity_fragment_discover_place_detail , container, false);
        mContext = getActivity();
        this.img_back = (ImageButton)this.view.findViewById(R.id.img_back);
        this.img_back.setOnClickListener(this);

        this.txt_title = (TextView) view.findViewById(R.id.txt_title);
        place = requireArguments().getString("place_title");
        lat = requireArguments().getString("lat");
        lng = requireArguments().getString("lng");

        // The title bar shows the name shortened with Utility.truncate to 20, while the marker
        // title uses the full name.
        this.txt_title.setText(Utility.truncate(place, 20));

        // If the layout has no map fragment with this id, onMapReady is never called and no marker
        // appears.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        bHome = requireArguments().getBoolean("back_home");
        bDiscover = requireArguments().getBoolean("back_discover");
        bProfile = requireArguments().getBoolean("back_profile");
        bAI = requireArguments().getBoolean("back_ai");

        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);
        return view;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        LatLng location = new LatLng(Utils.tryParseDouble0(lat), Utils.tryParseDouble0(lng));
        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(place)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red))
        );
        // newLatLng only moves the centre, so the map keeps its current zoom level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
    }

    @Override
    public void onClick(View v) {
        if(v == img_back) {
            // Pops the activity's back stack, so the screen that added this fragment comes back.
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
