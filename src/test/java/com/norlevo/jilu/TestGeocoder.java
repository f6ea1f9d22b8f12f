/*
 * Stands in for Android's Geocoder under Robolectric, answering from one static list that tests
 * fill through place(), so every Geocoder instance the app creates sees the same places until a
 * test clears the list.
 */
package com.norlevo.jilu;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for tests (Robolectric's own keeps its answers per instance): the places a
 * test adds, the nearest one for a position, those whose name or address holds the asked text.
 */
@Implements(Geocoder.class)
public class TestGeocoder {
    public static final List<Address> places = new ArrayList<>();

    /**
     * Province, district and postal code are the same for every place.
     */
    public static Address place(String name, double lat, double lon, String city, String street, String address) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setAdminArea("测试省");
        a.setLocality(city);
        a.setSubLocality("测试区");
        a.setThoroughfare(street);
        a.setAddressLine(0, address);
        a.setPostalCode("100000");
        places.add(a);
        return a;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        Address best = null;
        for (Address a : places) {
            // Picks the nearest place by summed latitude and longitude difference, and the
            // earlier-added place wins a tie. For example, places at 39.9/116.3 and 40.0/116.5
            // asked for 39.95/116.35 score 0.1 and 0.2, so only the first is returned, whatever
            // max is.
            if (best == null || dist(a, lat, lon) < dist(best, lat, lon)) {
                best = a;
            }
        }
        List<Address> list = new ArrayList<>();
        if (best != null) {
            list.add(best);
        }
        return list;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> list = new ArrayList<>();
        for (Address a : places) {
            // Plain substring match on the feature name or the first address line, in insertion
            // order, stopping once max matches are collected.
            if (list.size() < max && (a.getFeatureName().contains(name) || a.getAddressLine(0).contains(name))) {
                list.add(a);
            }
        }
        return list;
    }

    private static double dist(Address a, double lat, double lon) {
        return Math.abs(a.getLatitude() - lat) + Math.abs(a.getLongitude() - lon);
    }
}
