/*
 * Runs one deferred action on a single stored target, chosen by kind. The actions report a null
 * result or a launch failure to credential callbacks, apply a transition operation, dispatch
 * process lifecycle pause and stop events, run a pending task, drain a serial executor one task
 * per pass, finish Flutter channel and plugin calls, prune cached clipboard images, delete a file,
 * or take or give back pointer capture for the activity. ClearCredentialHandler posts kind 0 to an
 * executor, and kind 10 reposts itself through the serial executor's own executor.
 */
package app.dispatch;

import androidx.lifecycle.Lifecycle;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

import activity.PendingRunner;
import activity.ViewTask;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.flutter.plugin.common.EventChannel;

import com.example.amaging_remote.MainActivity;

import credentials.ResultCallback;

import engine.EngineStarter;

import failures.ProviderFailure;

import androidx.core.provider.FontsContractCompat;

import io.flutter.plugin.platform.PlatformPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.pelritec.video.CapturedPointerListener;
import app.pelritec.video.ClipboardHandler;

import provider.ProviderController;

import selector.SelectorController;

import serial.SerialExecutor;

import transition.TransitionController;
import transition.TransitionOperation;

/**
 * Like ResultRunnable, but it carries only a target (kind 3 also its operation). kind picks the
 * action and fixes the type the target is cast to.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Values 0 to 14 pick a case, and any other value, including a negative one, runs the default
     * MainActivity case.
     */
    public final int kind;
    public final Object target;
    // Only kind 3 carries an operation, the one its controller applies.
    public final TransitionOperation operation;

    /**
     * Leaves operation null, so kind 3 must be built with the two-argument constructor, or the
     * null check before apply fails.
     */
    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.operation = null;
    }

    @Override
    public final void run() {
        switch (kind) {
            // A clear has finished, and success carries no value, so onResult gets null.
            case 0:
                ((ResultCallback) target).onResult(null);
                return;
            // Kinds 1 and 2 send the same ProviderFailure message, to a selector's callback and to
            // a provider's callback respectively.
            case 1:
                ((SelectorController) target).getCallback().onError(new ProviderFailure("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                return;
            case 2:
                ((ProviderController) target).getCallback().onError(new ProviderFailure("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                return;
            case 3:
                TransitionController transitionController = (TransitionController) target;
                Intrinsics.checkNotNullParameter(transitionController, "this$0");
                Intrinsics.checkNotNullParameter(operation, "$operation");
                transitionController.apply(operation);
                return;
            // Pause is sent only when no activity is resumed, and stop only when none is started
            // and a pause has been sent, so stop never comes before pause. With resumedCounter 0
            // and startedCounter 1, only ON_PAUSE is sent and stopSent stays unchanged.
            case 4:
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                LifecycleRegistry registry = owner.registry;
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                    return;
                }
                return;
            case 5:
                PendingRunner pendingRunner = (PendingRunner) target;
                Intrinsics.checkNotNullParameter(pendingRunner, "this$0");
                Runnable runnable = pendingRunner.pending;
                if (runnable != null) {
                    runnable.run();
                    // Cleared only after the task returns, so a task that throws stays pending.
                    pendingRunner.pending = null;
                    return;
                }
                return;
            case 6:
                ViewTask.execute((ViewTask) target);
                return;
            case 7:
                ((MethodChannel.Result) target).notImplemented();
                return;
            case 8:
                ((EventChannel.EventSink) target).endOfStream();
                return;
            case 9:
                ((PlatformPlugin) target).systemChromeChanged(false);
                return;
            case 10:
                SerialExecutor serialExecutor = (SerialExecutor) target;
                Executor executor = serialExecutor.executor;
                ConcurrentLinkedQueue<Runnable> queue = serialExecutor.queue;
                AtomicBoolean running = serialExecutor.running;
                // Only the caller that flips running from false to true drains the queue. A
                // concurrent run finds the flag true and returns, and the active run's finally
                // block still reschedules if work remains.
                if (running.compareAndSet(false, true)) {
                    try {
                        // Each pass runs at most one queued task, so three queued tasks take three
                        // passes, each posted anew to the underlying executor, and other work on
                        // that executor can run between them.
                        Runnable next = queue.poll();
                        if (next != null) {
                            next.run();
                        }
                    } finally {
                        // The flag is cleared even when the task throws, so later passes are not
                        // blocked, and a queue that is not empty gets a fresh pass.
                        running.set(false);
                        if (!queue.isEmpty()) {
                            executor.execute(new TaskRunnable(10, serialExecutor));
                        }
                    }
                }
                return;
            case 11:
                ((EngineStarter) target).loader.flutterJni.prefetchDefaultFontManager();
                return;
            case 12:
                ((FontsContractCompat.FontRequestCallback) target).getClass();
                return;
            case 13:
                ClipboardHandler clipboardHandler = (ClipboardHandler) target;
                // listFiles returns null when the directory is missing or cannot be read, and that
                // case becomes an empty list and later a null name.
                File[] listFiles = new File(clipboardHandler.context.getCacheDir(), "clipboard_images").listFiles();
                Iterable<File> candidates;
                if (listFiles == null) {
                    candidates = Collections.emptyList();
                } else {
                    ArrayList<File> arrayList = new ArrayList<>();
                    for (File file : listFiles) {
                        if (file.isFile()) {
                            String name = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            // The length check needs at least one character between prefix and
                            // suffix: "clip-.png" has length 9 and is skipped, while "clip-1.png"
                            // has length 10 and is kept.
                            if (name.startsWith("clip-") && name.endsWith(".png") && name.length() > 9) {
                                arrayList.add(file);
                            }
                        }
                    }
                    candidates = arrayList;
                }
                // Pick the most recently modified clipboard image.
                Iterator<File> it = candidates.iterator();
                File newest;
                if (it.hasNext()) {
                    File latest = it.next();
                    if (it.hasNext()) {
                        long lastModified = latest.lastModified();
                        do {
                            File candidate = it.next();
                            long candidateModified = candidate.lastModified();
                            // The strict comparison keeps the earlier file when timestamps are
                            // equal, in the order listFiles returned them.
                            if (lastModified < candidateModified) {
                                latest = candidate;
                                lastModified = candidateModified;
                            }
                        } while (it.hasNext());
                    }
                    newest = latest;
                } else {
                    newest = null;
                }
                // The newest file's name, or null when no file matched, goes to
                // deleteOldCacheFiles.
                clipboardHandler.deleteOldCacheFiles(newest != null ? newest.getName() : null);
                return;
            case 14:
                ((File) target).delete();
                return;
            default:
                MainActivity mainActivity = (MainActivity) target;
                // Capture is pursued only while remote input is active and the window has focus;
                // otherwise the code below releases it.
                if (mainActivity.remoteActive && mainActivity.hasWindowFocus()) {
                    View currentFocus = mainActivity.getCurrentFocus();
                    // With no focused view, the decor view stands in, so there is always a view to
                    // capture from.
                    if (currentFocus == null) {
                        currentFocus = mainActivity.getWindow().getDecorView();
                        Intrinsics.checkNotNullExpressionValue(currentFocus, "getDecorView(...)");
                    }
                    // When focus moves, the old view's captured-pointer listener is cleared before
                    // the new view gets one.
                    if (mainActivity.view != currentFocus) {
                        View previous = mainActivity.view;
                        if (previous != null) {
                            previous.setOnCapturedPointerListener(null);
                        }
                        mainActivity.view = currentFocus;
                        currentFocus.setOnCapturedPointerListener(new CapturedPointerListener(mainActivity));
                    }
                    // Capture is requested only when it is not already held, so repeated runs with
                    // unchanged focus only recheck state.
                    if (!currentFocus.hasPointerCapture()) {
                        currentFocus.requestPointerCapture();
                        Log.i("AmagingRemoteInput", "Requested Android pointer capture from " + currentFocus.getClass().getSimpleName());
                        return;
                    }
                    return;
                }
                // On release, the tracked view loses its listener and, if it holds it, its
                // capture, and tracking is reset to null.
                View view = mainActivity.view;
                if (view != null) {
                    view.setOnCapturedPointerListener(null);
                    if (view.hasPointerCapture()) {
                        view.releasePointerCapture();
                    }
                }
                mainActivity.view = null;
                return;
        }
    }

    /**
     * This is the only constructor that sets operation, and it always uses kind 3.
     */
    public TaskRunnable(TransitionController transitionController, TransitionOperation operation) {
        this.kind = 3;
        this.target = transitionController;
        this.operation = operation;
    }
}
