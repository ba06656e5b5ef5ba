/*
 * Keeps a message's sender and recipient as plain fields of the shadow, so each setter overwrites
 * what the matching getter returns. Both read null until they are set.
 */
package com.priritor.mobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for Hyphenate on the JVM: a message's sender and recipient live in the native library,
 * which cannot load here; these native entry points keep them in Java.
 */
@Implements(className = "com.hyphenate.chat.adapter.message.EMAMessage", isInAndroidSdk = false)
public class ShadowEMAMessage {
    /**
     * There is one pair per message object, because Robolectric pairs each shadow instance with
     * exactly one real object.
     */
    private String from;
    private String to;

    @Implementation
    protected String nativeFrom() {
        return from;
    }

    @Implementation
    protected void nativeSetFrom(String from) {
        this.from = from;
    }

    @Implementation
    protected String nativeTo() {
        return to;
    }

    @Implementation
    protected void nativeSetTo(String to) {
        this.to = to;
    }
}
