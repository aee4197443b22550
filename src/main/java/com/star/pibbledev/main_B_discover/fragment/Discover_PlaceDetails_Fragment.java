/*
 * Shows one named place on a map. onCreateView reads the name and coordinates from its arguments,
 * shortens the name for the title and asks the embedded map for a callback. onMapReady parses the
 * coordinates, drops a marker there and centres the camera on it. The back button pops the
 * fragment back stack.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.services.global.Utility;

public class Discover_PlaceDetails_Fragment extends Fragment implements View.OnClickListener, OnMapReadyCallback{

    public static final String TAG = Discover_PlaceDetails_Fragment.class.getSimpleName();

    /**
     * Argument keys; latitude and longitude are passed as strings and parsed only once the map is
     * ready.
     */
    public static final String PLACE_TITLE = "place_title";
    public static final String PLACE_LAT = "place_lat";
    public static final String PLACE_LNG = "place_lng";

    Context mContext;
    View view;
    ImageButton img_back;
    TextView txt_title;

    String str_place, str_lat, str_lng;
    boolean home, discover, profile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_fragment_discover_place_detail, container, false);
        mContext = getActivity();

        img_back = (ImageButton)view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = (TextView)view.findViewById(R.id.txt_title);
        Bundle bundle = requireArguments();

        str_place = bundle.getString(PLACE_TITLE);
        str_lat = bundle.getString(PLACE_LAT);
        str_lng = bundle.getString(PLACE_LNG);

        // Title is cut by Utility.truncate with a limit of 20.
        txt_title.setText(Utility.truncate(str_place, 20));
        // The layout must hold a SupportMapFragment with id map in this child manager, otherwise
        // the lookup returns null and getMapAsync throws.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        home      = bundle.getBoolean("back_home");
        discover      = bundle.getBoolean("back_discover");
        profile      = bundle.getBoolean("back_profile");
        Dashboard_Fragment.setBottomBarIconClicked(home, discover, profile);
        return view;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {

        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException when a coordinate argument is absent.
        LatLng latLng = new LatLng(Double.parseDouble(str_lat), Double.parseDouble(str_lng));
        googleMap.addMarker(new MarkerOptions().position(latLng).title(str_place).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red)));
        // newLatLng keeps the current zoom level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

    }

    @Override
    public void onClick(View v) {

        if (v == img_back) {
            // Returns to whichever screen added this one to the back stack.
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
