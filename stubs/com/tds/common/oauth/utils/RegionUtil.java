// Stand-in for the common library: maps TapConfig.regionType to its RegionType.
package com.tds.common.oauth.utils;

import com.tds.common.oauth.RegionType;

public class RegionUtil {
    public static RegionType getRegionType(int regionType) {
        return regionType == RegionType.CN.ordinal() ? RegionType.CN : RegionType.IO;
    }
}
