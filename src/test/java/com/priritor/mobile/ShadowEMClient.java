/*
 * Turns the client's native start-up into no-ops and hands callers a chat manager that is built
 * once through its no-argument constructor. Sign-in by password or by token fails at once: the
 * callback's onError runs on the caller's thread before the call returns. Logout always reports
 * success. Code under test therefore sees a client that starts but never signs in, and it can
 * still register chat listeners.
 */
package com.priritor.mobile;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMChatManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

/**
 * Host part for Hyphenate on the JVM: its native library (libhyphenate.so) and the native chat
 * client behind EMClient cannot run here. Loading and starting the client are skipped, the chat
 * manager keeps its Java listener list only, and sign-in answers that the server is not reachable.
 */
@Implements(className = "com.hyphenate.chat.EMClient", isInAndroidSdk = false)
public class ShadowEMClient {
    /**
     * Null until the first chatManager call, then kept for the life of this shadow.
     */
    private EMChatManager chatManager;

    @Implementation
    protected void loadLibrary() {
    }

    @Implementation
    protected void init(android.content.Context context, com.hyphenate.chat.EMOptions options) {
    }

    @Implementation
    protected EMChatManager chatManager() throws ReflectiveOperationException {
        // The manager is created lazily and cached, so every call returns the same manager and
        // listeners added to it stay registered. setAccessible lets the call reach the declared
        // constructor whatever its access. A failure propagates as ReflectiveOperationException.
        if (chatManager == null) {
            Constructor<EMChatManager> create = EMChatManager.class.getDeclaredConstructor();
            create.setAccessible(true);
            chatManager = create.newInstance();
        }
        return chatManager;
    }

    @Implementation
    protected void login(String userName, String password, EMCallBack callback) {
        // Both sign-in paths answer synchronously with SERVER_NOT_REACHABLE, so no onSuccess is
        // ever called.
        callback.onError(EMError.SERVER_NOT_REACHABLE, "native chat client not available");
    }

    @Implementation
    protected void loginWithToken(String userName, String token, EMCallBack callback) {
        callback.onError(EMError.SERVER_NOT_REACHABLE, "native chat client not available");
    }

    @Implementation
    protected int logout(boolean unbindToken) {
        return EMError.EM_NO_ERROR;
    }
}
