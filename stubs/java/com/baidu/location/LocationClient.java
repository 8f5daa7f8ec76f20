package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (the SDK and its service are not served). A second
 * after start() it delivers one result to the listeners on the main thread: the device's last known
 * location from Android's LocationManager (the first enabled provider that has one; GPS gives code
 * 61, others 161), with its address from Android's Geocoder (one for the app) when the option asks
 * for one; without a fix, code 0 (failed). stop() drops a result not yet delivered.
 */
public class LocationClient {

	private static final long FIX_TIME = 1000;
	private static Geocoder geocoder;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation result = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(result);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Each start() gives one result; scanSpan is ignored, unlike the SDK, which repeats when it is
	 * set.
	 */
	public void start() {
		handler.postDelayed(deliver, FIX_TIME);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null) {
				result.setLocType(LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation
						: BDLocation.TypeNetWorkLocation);
				// coorType is ignored here: the coordinates stay as Android gives them, unlike the
				// SDK.
				result.setLatitude(fix.getLatitude());
				result.setLongitude(fix.getLongitude());
				if (option.needAddress) {
					address(result);
				}
				break;
			}
		}
		return result;
	}

	private void address(BDLocation result) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		try {
			List<Address> found = geocoder.getFromLocation(result.getLatitude(), result.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				result.setAddress(a.getAddressLine(0), a.getAdminArea(), a.getLocality(), a.getSubLocality(),
						a.getThoroughfare(), a.getSubThoroughfare());
			}
		} catch (Exception e) {
			// no address: the result keeps only its coordinates
		}
	}
}
