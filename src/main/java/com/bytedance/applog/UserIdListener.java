package com.bytedance.applog;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Both AppLog registration methods accept null. Callbacks may run on any thread, so
 * implementations must guard their own shared state.
 */
public interface UserIdListener {

    /**
     * @param result the userId result; its userId may be null.
     */
    @AnyThread
    void onUserIdChanged(@NonNull UserIdResult result);

    /**
     * Holds a possibly null user id.
     */
    final class UserIdResult {
        @Nullable
        public final String userId;

        public UserIdResult(@Nullable String userId) {
            this.userId = userId;
        }
    }
}
