/*
 * Serializable holder for one message's sender, body and received time, set only in the
 * constructor.
 */
package com.briratra.model.sms;

import java.io.Serializable;
import java.util.Calendar;

public class Sms implements Serializable {

    private String sender;
    private String body;
    /**
     * Calendar is itself Serializable, so the whole object can go through Java serialization.
     */
    private Calendar timestamp;

    public Sms(String sender, String body, Calendar timestamp) {
        this.sender = sender;
        this.body = body;
        this.timestamp = timestamp;
    }

    public String getBody() {
        return body;
    }

    public String getSender() {
        return sender;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }
}
