package com.oz.mobile.analytics.events;

/**
 * A new account was registered with this email.
 */
public class SignUpEvent extends OZAnalyticsEvent {

    public SignUpEvent(String email) {
        super("sign_up");
        putProperty("email", email);
    }
}
