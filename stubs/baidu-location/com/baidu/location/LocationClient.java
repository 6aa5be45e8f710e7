// Stand-in for the Baidu location SDK's client (a device service, not rebuilt here).
// start() reports one location, synchronously, to the registered listeners, taking the city and
// address from the system properties location.city and location.address; without them it
// reports nothing.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        String city = System.getProperty("location.city");
        String address = System.getProperty("location.address");
        if (city == null && address == null) {
            return;
        }
        BDLocation location = new BDLocation(city, address);
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    public void stop() {
    }
}
