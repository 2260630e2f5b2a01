/*
 * Stops playback in two hops. A non-zero action releases the decoder and track on the playback
 * thread, then posts an action-0 copy to the main handler, which clears the aborted flag and
 * replies success.
 */
package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;

public final class PlaybackStopTask implements Runnable {
    private final OpusPlayback playback;
    private final MethodChannel.Result result;
    private final int action;

    public PlaybackStopTask(OpusPlayback playback, MethodChannel.Result result, int action) { this.action = action; this.playback = playback; this.result = result; }

    // action 0 reports on the main thread; any other action releases on the playback thread first
    public final void run() {
        switch (action) {
            case 0: this.playback.aborted = false; this.result.success(null); break;
            default: OpusPlayback playback = this.playback; playback.releaseDecoder(); playback.mainHandler.post(new PlaybackStopTask(playback, result, 0)); break;
        }
    }
}
