package com.garnotra.ec.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garnotra.ec.AppTestBase;
import com.garnotra.ec.R;
import com.garnotra.ec.common.CommonErrorCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import app.network.ApiService;
import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import mallapi.MallApiServer;

/** ApiService's error mapping (DESIGN 5.3): app-level error, HTTP errors, a broken body, no answer. */
public class ApiServiceTest extends AppTestBase {

    @Test
    public void failuresBecomeCommonErrorCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSession session = ServiceProvider.provideSession(app);
        ApiService api = ServiceProvider.provideApi(session);
        String mall = session.getMallId();

        CommonErrorCode e = failure(cb -> api.requestMemberInfo(mall, cb)); // HTTP 200 with an error body
        assertError(200, "login_required", "Please log in.", e);

        // HTTP errors: a server on the stand-in's port answering by path
        MallApiServer.stop();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            byte[] body = "not json".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(path.endsWith("settings") ? 404 : path.endsWith("coupons") ? 500 : 200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        try {
            assertError(404, null, app.getString(R.string.error_response_message_404), failure(cb -> api.requestSettings(mall, "1", cb)));
            assertError(500, null, app.getString(R.string.error_response_message_500), failure(cb -> api.requestCouponList(mall, cb)));
            assertError(900, null, app.getString(R.string.error_response_message_900), failure(cb -> api.requestPushInfo(mall, "1", cb)));
        } finally {
            http.stop(0);
        }

        // no answer
        assertError(0, null, app.getString(R.string.error_net_connection_info), failure(cb -> api.requestSettings(mall, "1", cb)));
    }

    private static void assertError(int status, String code, String detail, CommonErrorCode e) {
        assertEquals(status, e.getStatusCode());
        assertEquals(code, e.getErrorMessage());
        assertEquals(detail, e.getDetail());
    }

    private static CommonErrorCode failure(Consumer<ApiService.ApiCallback> call) {
        CommonErrorCode[] got = {null};
        call.accept(new ApiService.ApiCallback() {
            public void onSuccess(Object response) {}
            public void onFailure(CommonErrorCode error) { got[0] = error; }
        });
        assertTrue(waitFor(() -> got[0] != null));
        return got[0];
    }
}
