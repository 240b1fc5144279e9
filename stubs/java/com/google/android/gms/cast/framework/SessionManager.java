// Stand-in for the Cast framework's SessionManager (see CastContext): the one Cast device here is
// a stand-in that startSession connects, as choosing it from the route button would, and
// endCurrentSession lets go. The listeners hear of the session starting and ending.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SessionManager {
    // A listener added again is still told once, and one removal lets it go.
    private final Set<SessionManagerListener<?>> listeners = new LinkedHashSet<>();
    private CastSession currentSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        listeners.add(listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** Connects the stand-in Cast device and returns its session, now the current one. */
    public CastSession startSession() {
        CastSession session = new CastSession();
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> listener : castListeners()) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : castListeners()) {
            listener.onSessionStarted(session, sessionId);
        }
        return session;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : castListeners()) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : castListeners()) {
            listener.onSessionEnded(session, 0);
        }
    }

    @SuppressWarnings("unchecked")
    private List<SessionManagerListener<CastSession>> castListeners() {
        List<SessionManagerListener<CastSession>> cast = new ArrayList<>();
        for (SessionManagerListener<?> listener : listeners) {
            cast.add((SessionManagerListener<CastSession>) listener);
        }
        return cast;
    }
}
