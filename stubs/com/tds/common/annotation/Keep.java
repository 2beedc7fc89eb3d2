// Stand-in for the common library: marks a class to keep through shrinking.
package com.tds.common.annotation;

public @interface Keep {
}
