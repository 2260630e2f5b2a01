// Stand-in for Flutter's platform plugin (a Flutter internal): the system-chrome change it reports.
package io.flutter.plugin.platform;

public class PlatformPlugin {
    public Boolean overlaysVisible;

    public void systemChromeChanged(boolean overlaysVisible) {
        this.overlaysVisible = overlaysVisible;
    }
}
