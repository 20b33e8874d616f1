// Stand-in for the Flutter engine's Android embedding (a host program, not served by Maven Central):
// a named channel whose handler the messenger keeps.
package io.flutter.plugin.common;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one call. */
    public interface Result {
        void success(Object result);

        /**
         * Flutter's Result also declares notImplemented(), which this stub leaves out.
         */
        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
