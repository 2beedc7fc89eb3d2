// Stand-in for the SDK maker's common library (not served): the bridge host finds services and methods by this annotation.
package com.tds.common.bridge.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BridgeService {
    String value();
}
