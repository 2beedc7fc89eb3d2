// Stand-in for the SDK maker's common library (not served): carries a service's answer back over the bridge.
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
