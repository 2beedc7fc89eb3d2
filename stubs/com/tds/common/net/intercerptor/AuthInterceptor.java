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
        return chain.proceed(account == null ? request : request.withHeaders(account.authHeaders()));
    }
}
