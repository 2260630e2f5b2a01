// Stand-in for the WebRTC Flutter plugin's audio switch manager: the selected output device class
// and the device list it was last told of.
package com.cloudwebrtc.webrtc.audio;

import audio.DeviceEvent;

import java.util.List;

import kotlin.Unit;

public class AudioSwitchManager {
    public static List<?> devices;
    public static DeviceEvent selectedDevice;
    public Class<?> selectedClass;

    /** The posted selection of an output device class. */
    public static void g(AudioSwitchManager manager, Class<?> deviceClass) {
        manager.selectedClass = deviceClass;
    }

    /** The device-change listener: remembers the available devices and the selected one. */
    public static Object b(List<?> available, DeviceEvent selected) {
        devices = available;
        selectedDevice = selected;
        return Unit.INSTANCE;
    }
}
