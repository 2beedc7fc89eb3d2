// Stand-in for the common library: RxJava 1's schedulers.
package com.tds.common.reactor.schedulers;

import rx.Scheduler;

public class Schedulers {
    public static Scheduler io() {
        return rx.schedulers.Schedulers.io();
    }
}
