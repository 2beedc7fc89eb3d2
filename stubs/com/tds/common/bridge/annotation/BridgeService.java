// Stand-in for the common library: the bridge host finds services and methods by this annotation.
package com.tds.common.bridge.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BridgeService {
    String value();
}
