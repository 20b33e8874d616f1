// Stand-in for the Flutter engine's Android embedding (a host program, not served by Maven Central):
// only what this app calls. It makes the engine when the activity is created and lets the app
// configure it, as the real host does.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        // Flutter's own configureFlutterEngine registers the generated plugins by default, but the
        // one called here does nothing unless overridden.
        configureFlutterEngine(flutterEngine);
    }

    /** Called once the engine exists, so that the app can register its channels. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine made in onCreate; the host's Dart side sends its calls through it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
