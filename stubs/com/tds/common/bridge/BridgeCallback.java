// Stand-in for the common library: carries a service's answer back over the bridge.
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
