// Stand-in for an audio output device as the WebRTC Flutter plugin's audio switch reports it.
package audio;

public class DeviceEvent {
}
