// Stand-in for the Flutter engine's Android embedding (a host program, not served by Maven Central):
// it keeps the method-call handlers by channel name and hands each call from the Dart side to one.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** Delivers a call from the Dart side to the handler of the named channel. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        // The call is handed over with no codec, and a channel with no handler throws here, where
        // Flutter sends an empty reply.
        handlers.get(channel).onMethodCall(call, result);
    }
}
