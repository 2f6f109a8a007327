// Stand-in for an R8-made supplier of an optional extension's constructor that the code reaches as
// com.google.firebase.messaging.b (not part of firebase-messaging).
package com.google.firebase.messaging;

import java.lang.reflect.Constructor;

public interface b {
    /** The extension's constructor; ClassNotFoundException when the extension is not there. */
    Constructor<?> a() throws Exception;
}
