// Stand-in for the SDK maker's common library (not served): RxJava 1's one-argument action.
package com.tds.common.reactor.functions;

public interface Action1<T> extends rx.functions.Action1<T> {
}
