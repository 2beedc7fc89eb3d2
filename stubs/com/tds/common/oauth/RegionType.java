// Stand-in for the common library: the server region.
package com.tds.common.oauth;

public enum RegionType {
    CN, IO
}
