// Stand-in for the Baidu location SDK's listener (a device service, not rebuilt here):
// only the member the app calls.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
