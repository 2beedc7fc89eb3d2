// Stand-in for the SDK maker's common library (not served): marks a class to keep through shrinking.
package com.tds.common.annotation;

public @interface Keep {
}
