// Stand-in for the common library: adds the account's headers when there is one.
package com.tds.common.net.intercerptor;

import com.tds.common.account.TdsAccount;
import com.tds.common.net.TdsHttp;

import java.io.IOException;

public class AuthInterceptor implements TdsHttp.Interceptor {
    public interface TDSAccountProvider {
        TdsAccount<?> getTdsAccount();
    }

    private final TDSAccountProvider provider;

    public AuthInterceptor(TDSAccountProvider provider) {
        this.provider = provider;
    }

    @Override
    public TdsHttp.Response intercept(Chain chain) throws IOException {
        TdsAccount<?> account = provider.getTdsAccount();
        TdsHttp.Request request = chain.request();
        if (account == null) {
            return chain.proceed(request);
        }
        return chain.proceed(new TdsHttp.Request.Builder().url(request.url())
                .addHeaders(request.headers)
                .addHeaders(account.authHeaders())
                .method(request.method(), request.body).build());
    }
}
