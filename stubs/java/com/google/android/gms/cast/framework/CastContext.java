// Stand-in for the Cast framework's CastContext. The served one loads its implementation from
// Google Play services on the device, which a host without them can't give; this one hands out a
// session manager whose one Cast device is a stand-in (see SessionManager); until a session starts
// on it, the app runs its local-playback path.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();

    public static CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
