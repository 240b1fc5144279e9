package com.oz.mobile.event;

import com.oz.api.data.Moment;

/**
 * Posted when the server reports a new moment for the user.
 */
public class OZMomentCreatedEvent {
    private Moment moment;

    public OZMomentCreatedEvent(Moment moment) {
        this.moment = moment;
    }

    public Moment getMoment() {
        return moment;
    }
}
