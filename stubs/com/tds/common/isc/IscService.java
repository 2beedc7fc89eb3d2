// Stand-in for the common library: the ISC host finds services and methods by this annotation.
package com.tds.common.isc;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IscService {
    String value();
}
