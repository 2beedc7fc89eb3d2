// Stand-in for the common library: a scheduler on Android's main thread.
package com.tds.common.reactor.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;

public class AndroidSchedulers {
    public static Scheduler mainThread() {
        return rx.schedulers.Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }
}
