package dev.dordera.spigot.nms;

/**
 * Loads the version-dependent helpers: each class given has a static load() that looks up what the
 * running server offers.
 */
public class NMSUtils {

    /**
     * Classes load in the given order. The first failure throws IllegalStateException, and the
     * classes after it are not loaded.
     */
    public static void loadNMS(Class<?>... classes){
        for(Class<?> nmsClass : classes){
            try {
                nmsClass.getMethod("load").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("Could not load " + nmsClass.getName(), e);
            }
        }
    }

}
