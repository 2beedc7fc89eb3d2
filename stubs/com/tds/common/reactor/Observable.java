// Stand-in for the common library: its reactive type, handing on to RxJava 1.
package com.tds.common.reactor;

import java.util.concurrent.Callable;

public class Observable<T> extends rx.Observable<T> {
    private Observable(rx.Observable<T> source) {
        super(source::unsafeSubscribe);
    }

    public static <T> Observable<T> error(Throwable exception) {
        return new Observable<>(rx.Observable.<T>error(exception));
    }

    public static <T> Observable<T> fromCallable(Callable<? extends T> callable) {
        return new Observable<>(rx.Observable.<T>fromCallable(callable));
    }
}
