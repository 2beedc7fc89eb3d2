// Stand-in for the common library: marks a service the bridge host can call.
package com.tds.common.bridge;

public interface IBridgeService {
}
