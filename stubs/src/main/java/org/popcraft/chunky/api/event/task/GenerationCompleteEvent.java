// Stand-in for the Chunky API (org.popcraft.chunky.api.event.task.GenerationCompleteEvent): a world's task has generated all its chunks.
package org.popcraft.chunky.api.event.task;

public record GenerationCompleteEvent(String world) {
}
