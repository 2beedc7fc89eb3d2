// Stand-in for the common library: RxJava 1's one-argument action.
package com.tds.common.reactor.functions;

public interface Action1<T> extends rx.functions.Action1<T> {
}
