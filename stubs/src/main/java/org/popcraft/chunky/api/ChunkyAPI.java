// Stand-in for the Chunky API (org.popcraft.chunky.api.ChunkyAPI): start, pause, continue and cancel world generation tasks, and follow them.
package org.popcraft.chunky.api;

import java.util.function.Consumer;

import org.popcraft.chunky.api.event.task.GenerationCompleteEvent;
import org.popcraft.chunky.api.event.task.GenerationProgressEvent;

public interface ChunkyAPI {

    boolean isRunning(String world);

    /** False when the world is unknown, a task already exists there, or the shape/pattern is not known. */
    boolean startTask(String world, String shape, double centerX, double centerZ, double radiusX, double radiusZ, String pattern);

    boolean pauseTask(String world);

    boolean continueTask(String world);

    boolean cancelTask(String world);

    void onGenerationProgress(Consumer<GenerationProgressEvent> listener);

    void onGenerationComplete(Consumer<GenerationCompleteEvent> listener);
}
