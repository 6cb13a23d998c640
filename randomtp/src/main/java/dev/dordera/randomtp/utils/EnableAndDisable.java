/*
 * Contract for components with matching start-up and shutdown callbacks.
 */
package dev.dordera.randomtp.utils;

public interface EnableAndDisable {

    void onEnable();

    void onDisable();

}
