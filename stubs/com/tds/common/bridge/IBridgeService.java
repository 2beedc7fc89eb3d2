// Stand-in for the SDK maker's common library (not served): marks a service the bridge host can call.
package com.tds.common.bridge;

public interface IBridgeService {
}
