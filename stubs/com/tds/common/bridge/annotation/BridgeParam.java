// Stand-in for the common library: names a bridge method's parameter in the caller's JSON.
package com.tds.common.bridge.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BridgeParam {
    String value();

    Class<?> arrayClz() default Object.class;
}
