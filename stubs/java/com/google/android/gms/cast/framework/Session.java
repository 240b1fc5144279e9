// Stand-in for the Cast framework's Session (see CastContext): the served one binds its state to
// Google Play services as it is built. Here it is only the type the session listeners are typed by.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
