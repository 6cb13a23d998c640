/*
 * Sets up plugin metrics and two static counters, one for random teleports and one for group
 * teleports. Each counter is reported as a single-line chart whose value is read from its
 * getFinalCount. onEnable must run before the getters return anything but null.
 */
package dev.dordera.randomtp.metrics;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.spigot.metrics.MetricCount;
import dev.dordera.spigot.metrics.Metrics;

public class MetricsManager {

    private static MetricCount randomTPs;
    private static MetricCount groupTPs;

    public static void onEnable(){
        // Runs before the charts are added, because getMetrics reads the plugin's metrics object
        // that receives them.
        RandomTeleportPlugin.getInstance().setupMetrics(11923);
        randomTPs = new MetricCount();
        groupTPs = new MetricCount();
        getMetrics().addCustomChart(new Metrics.SingleLineChart("randomtps", () -> randomTPs.getFinalCount()));
        getMetrics().addCustomChart(new Metrics.SingleLineChart("grouptps", () -> groupTPs.getFinalCount()));
    }

    public static MetricCount getRandomTPs() {
        return randomTPs;
    }

    public static MetricCount getGroupTPs() {
        return groupTPs;
    }

    public static Metrics getMetrics(){
        return RandomTeleportPlugin.getInstance().getMetrics();
    }
}
