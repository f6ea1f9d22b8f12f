// Stand-in for the AMap location SDK's AMapLocationClient: reports the platform position and Geocoder address at the asked interval.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final LocationManager lm;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Location latest;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        try {
            for (String p : PROVIDERS) {
                if (lm.getAllProviders().contains(p)) {
                    lm.requestLocationUpdates(p, option.interval, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // reported by locate()
        }
        // The first report is posted at once, then again every interval, and it carries an error
        // result while no fix exists.
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        lm.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Fixes come from the platform LocationManager and addresses from android.location.Geocoder,
     * unlike the AMap SDK, which uses its own positioning and geocoding service.
     */
    private AMapLocation locate() {
        Location fix = latest;
        try {
            for (String p : PROVIDERS) {
                Location l = lm.getAllProviders().contains(p) ? lm.getLastKnownLocation(p) : null;
                if (l != null && (fix == null || l.getTime() > fix.getTime())) {
                    fix = l;
                }
            }
        } catch (SecurityException e) {
            return error(12, "缺少定位权限");
        }
        if (fix == null) {
            return error(13, "暂无定位结果");
        }
        AMapLocation loc = new AMapLocation(fix);
        try {
            List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                loc.province = text(a.getAdminArea());
                loc.city = text(a.getLocality());
                loc.district = text(a.getSubLocality());
                loc.street = text(a.getThoroughfare());
                loc.address = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                // adCode holds the postal code in this stub, whereas the AMap SDK gives the
                // administrative division code.
                loc.adCode = text(a.getPostalCode());
            }
        } catch (Exception e) {
            // no address: the fix goes out with empty address fields
        }
        return loc;
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation loc = new AMapLocation(new Location(""));
        loc.errorCode = code;
        loc.errorInfo = info;
        return loc;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
