package app.provider;

import android.content.Context;

import app.network.ApiService;
import app.push.listener.AppSession;

/**
 * Hands out the app's one AppSession (bound to the application context) and its ApiService.
 */
public class ServiceProvider {
    private static Context application;
    private static AppSession session;
    private static ApiService api;

    /**
     * A new application (a new process, or a new test run) gets a new session.
     */
    public static AppSession provideSession(Context context) {
        Context app = context.getApplicationContext();
        // A changed application context also drops the ApiService, so it gets rebuilt on the new
        // context and session.
        if (session == null || app != application) {
            application = app;
            api = null;
            session = new AppSession(app);
        }
        return session;
    }

    /**
     * Built on the application recorded by provideSession, so provideSession must run first. The
     * session argument matters only on the first build.
     */
    public static ApiService provideApi(AppSession session) {
        if (api == null) {
            api = new ApiService(application, session);
        }
        return api;
    }
}
