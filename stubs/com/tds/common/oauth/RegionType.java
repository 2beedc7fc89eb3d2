// Stand-in for the SDK maker's common library (not served): the server region.
package com.tds.common.oauth;

public enum RegionType {
    CN, IO
}
