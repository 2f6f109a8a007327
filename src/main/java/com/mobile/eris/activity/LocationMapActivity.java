/*
 * Shows a Google map for a location and, unless opened as a view-only map, lets the user take the
 * device position to send into a chat. onCreate reads the intent extras, checks for Play services
 * and starts async map loading. When a location permission and a provider exist, it feeds the last
 * known fix and later updates to onLocationChanged. The map and the coordinates are shared fields:
 * onLocationChanged keeps latitude and longitude current but draws only after onMapReady has
 * stored the map, and onMapReady shows the position from the extras. The ok icon hands the
 * activity and the chat panel to LocationConfirmClickListener.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobile.android.eris.R;

import java.util.HashMap;

import app.security.SecurityUtilsKt;
import app.ui.ChatInputPanel;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

public class LocationMapActivity extends BaseActivity implements LocationListener, OnMapReadyCallback {
	
	/**
	 * True when the intent asks only to display a position; location updates then leave the
	 * coordinates and the map untouched.
	 */
	public boolean mapOnlyView;
	public boolean obtainLocation;
	/**
	 * Starts from the LNG/LAT extras and is overwritten by every device fix in send mode;
	 * onMapReady treats 0 in both as no position.
	 */
	public Double longitude;
	public Double latitude;
	/**
	 * Null until onMapReady runs, and showLocation draws nothing before that.
	 */
	public GoogleMap map;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_location_map);
			Toolbar toolbar;
			
			// Without Play services the map cannot load, so an error dialog is shown, closing it
			// finishes the activity, and onCreate stops here.
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (status != ConnectionResult.SUCCESS) {
				Dialog d = GooglePlayServicesUtil.getErrorDialog(status, LocationMapActivity.this, 0);
				d.setOnDismissListener(dialog -> LocationMapActivity.this.finish());
				d.show();
				showToast("Map is not available on your phone");
				return;
			}
			SecurityUtilsKt.installDefaultSslSocketFactory();
			
			toolbar = this.findViewById(R.id.locationMapToolbar);
			
			mapOnlyView = getIntent().getExtras().getBoolean("MAP_ONLY_VIEW");
			obtainLocation = getIntent().getExtras().getBoolean("MAP_OBTAIN_LOCATION", false);
			// Bundle.getDouble returns 0.0 for a missing key, so absent coordinates arrive as 0.
			latitude = getIntent().getExtras().getDouble("LAT");
			longitude = getIntent().getExtras().getDouble("LNG");
			
			if (latitude == null)
				latitude = Double.valueOf(0);
			if (longitude == null)
				longitude = Double.valueOf(0);
			
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.location_map);
			SupportMapFragment support_map = null;
			if (fragment instanceof SupportMapFragment)
				support_map = (SupportMapFragment) fragment;
			
			// The map arrives later through onMapReady, so fixes that come before it only update
			// the fields.
			support_map.getMapAsync(this);
			
			LocationManager location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The best enabled provider, or null when none is enabled, in which case no location
			// is requested.
			String location_provider = location_manager.getBestProvider(new Criteria(), true);
			
			if ((permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION) || permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) && location_provider != null) {
				try {
					// If neither permission is granted the method returns here and skips the
					// toolbar setup below.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						// Neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION is granted
						return;
					}
					// A cached fix goes through the same handler, so the fields get a position
					// before the first live update.
					Location last_location = location_manager.getLastKnownLocation(location_provider);
					if (last_location != null) {
						onLocationChanged(last_location);
					}
					// Asks for updates about every 20 seconds with no minimum distance; onDestroy
					// removes them.
					location_manager.requestLocationUpdates(location_provider, 20000, 0L, this);
				} catch (Exception ex) {
					CrashReporter.instance.reportSafely(ex, true);
				}
			}
			
			ImageView ok_icon = (ImageView) this.findViewById(R.id.location_toolbar_okay_icon);
			
			// View-only mode hides the ok icon, while send mode shows it and wires it to the chat
			// panel.
			if (mapOnlyView) {
				toolbar.setTitle(AppUtils.getString(R.string.map_location));
				ok_icon.setVisibility(View.GONE);
			} else {
				ok_icon.setVisibility(View.VISIBLE);
				toolbar.setTitle(AppUtils.getString(R.string.map_send_location));
				
				// Chat panel handler
				CallbackTask app = CallbackTask.getInstance();
				// The chat panel is taken from a shared map kept in the CallbackTask singleton
				// under the CHAT_HANDLER key.
				ChatInputPanel chat_panel = (ChatInputPanel) ((HashMap) app.owner).get("CHAT_HANDLER");
				getIntent().getExtras().getLong("PROFILE_ID");
				
				ok_icon.setOnClickListener(new LocationConfirmClickListener(LocationMapActivity.this, ok_icon, chat_panel));
			}
			
			
			setSupportActionBar(toolbar);
			if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		} catch (Throwable t) {
			// Any failure during setup is reported and the activity is closed.
			CrashReporter.instance.reportSafely(t, true);
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// The Up arrow closes the screen, and the item is still passed to the superclass.
			if (item.getItemId() == android.R.id.home) {
				LocationMapActivity.this.finish();
			}
			return super.onOptionsItemSelected(item);
		} catch (Throwable t) {
			CrashReporter.instance.reportSafely(t, true);
			// Returning true marks the item as handled even after a failure.
			return true;
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			LocationManager location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Stops the updates requested in onCreate, so this activity gets no callbacks after it
			// is destroyed.
			if (location_manager != null)
				location_manager.removeUpdates(this);
		} catch (Throwable t) {
			CrashReporter.instance.reportSafely(t, true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// In view-only mode fixes are ignored, so the position from the extras stays on the map.
		if (mapOnlyView) {
		} else {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Passes true, so the camera only recenters and keeps its zoom, and a marker is added
			// for each fix.
			showLocation(lat, lng, true);
			latitude = lat;
			longitude = lng;
		}
	}
	
	@Override
	public void onStatusChanged(String s, int i, Bundle b) {
	
	}
	
	@Override
	public void onProviderEnabled(String s) {
	
	}
	
	@Override
	public void onProviderDisabled(String s) {
	
	}
	
	/**
	 * With move_to false the camera also animates to zoom level 15, as for the initial position;
	 * with true only the center changes. Each call adds another marker and keeps the earlier ones.
	 */
	public void showLocation(double lat, double lng, boolean move_to) {
		LatLng latlng = new LatLng(lat, lng);
		if (map != null) {
			map.addMarker(new MarkerOptions().position(latlng));
			// Always move to new position
			this.map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
			if (!move_to) {
				float zoom_level = 15;
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, zoom_level);
				this.map.animateCamera(cameraUpdate);
			}
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.getUiSettings().setMyLocationButtonEnabled(true);
		// Compares the boxed values with 0, so a position exactly on the equator or the prime
		// meridian is not shown at start.
		if (latitude != 0 && longitude != 0)
			showLocation(latitude, longitude, false);
	}
}
