// Stand-in for the common library: adds the X-UA header: the XUAParams and the
// device id of GUIDHelper, as a URL-encoded query string.
package com.tds.common.net.intercerptor;

import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.utils.GUIDHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddXUAInterceptor implements TdsHttp.Interceptor {
    private final XUAParams xuaParams;

    public AddXUAInterceptor(XUAParams xuaParams) {
        this.xuaParams = xuaParams;
    }

    @Override
    public TdsHttp.Response intercept(Chain chain) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(xuaParams.params);
        params.put("DI", GUIDHelper.INSTANCE.getUID());
        String xua = HttpUtil.buildUrl("", params).substring(1);
        return chain.proceed(chain.request().withHeaders(Collections.singletonMap("X-UA", xua)));
    }
}
