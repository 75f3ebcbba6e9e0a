package io.flutter.plugins;

import com.dordarix.blue.print.PrintPlugin;

import g8.i_2;

/**
 * Registers the app's plug-ins with the Flutter engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(i_2 flutterEngine) {
        flutterEngine.add(new PrintPlugin());
    }
}
