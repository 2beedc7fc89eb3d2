// Stand-in for the common library: the ISC host finds services and methods by this annotation.
package com.tds.common.isc;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IscMethod {
    String value();
}
