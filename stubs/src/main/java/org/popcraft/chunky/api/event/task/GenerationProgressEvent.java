// Stand-in for the Chunky API (org.popcraft.chunky.api.event.task.GenerationProgressEvent): a task's progress in a world, in percent.
package org.popcraft.chunky.api.event.task;

public record GenerationProgressEvent(String world, long chunks, boolean complete, float progress, int x, int z) {
}
