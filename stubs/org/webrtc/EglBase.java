// Stand-in for the modified WebRTC's EglBase (not served; EGL is a device): a plain stand-in holding no GL context.
package org.webrtc;

public interface EglBase {
    int[] CONFIG_PLAIN = {};

    interface Context {
    }

    static EglBase create() {
        return new Plain();
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        return new Plain();
    }

    Context getEglBaseContext();

    void release();

    final class Plain implements EglBase {
        private final Context context = new Context() {
        };

        @Override
        public Context getEglBaseContext() {
            return context;
        }

        @Override
        public void release() {
        }
    }
}
