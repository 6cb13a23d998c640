/*
 * Charts added with addCustomChart are read only when a submission is built. The constructor reads
 * or creates the config shared under the bStats folder and, when metrics are enabled, schedules
 * submitData as a repeating task. Each run builds the JSON from the charts, the plugin version and
 * the player count, then posts it. A chart whose data is null or throws is left out, and a failed
 * post is logged only when logFailedRequests is set.
 */
package dev.dordera.spigot.metrics;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats-style metrics client: the charts are sampled on the main thread every half hour and the
 * payload is sent asynchronously. Server owners switch it off in plugins/bStats/config.yml.
 */
public class Metrics {

    // The address the data is sent to; a setting so a test server can stand in for the public one.
    public static final String URL_PROPERTY = "dordera.metrics.url";
    private static final String DEFAULT_URL = "https://bStats.org/api/v2/data/bukkit";

    private final JavaPlugin plugin;
    private final int serviceId;
    private final List<CustomChart> charts = new ArrayList<>();
    /**
     * Read once in the constructor, so a change to the config needs a new Metrics.
     */
    private final boolean enabled, logFailedRequests, logSentData;
    private final String serverUUID;

    public Metrics(JavaPlugin plugin, int serviceId) {
        this.plugin = plugin;
        this.serviceId = serviceId;
        // Sits next to the plugin's own data folder, so with the usual layout this is
        // plugins/bStats/config.yml.
        File configFile = new File(new File(plugin.getDataFolder().getParentFile(), "bStats"), "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        // The file is shared by every plugin using metrics; the first one creates it.
        if(!config.isSet("serverUuid")){
            config.set("enabled", true);
            config.set("serverUuid", UUID.randomUUID().toString());
            config.set("logFailedRequests", false);
            config.set("logSentData", false);
            try {
                config.save(configFile);
            } catch (IOException ignored) {}
        }
        this.enabled = config.getBoolean("enabled", true);
        this.serverUUID = config.getString("serverUuid");
        this.logFailedRequests = config.getBoolean("logFailedRequests", false);
        this.logSentData = config.getBoolean("logSentData", false);
        // First submission five minutes after start, then every thirty minutes (in ticks).
        if(enabled) Bukkit.getScheduler().runTaskTimer(plugin, this::submitData, 20L * 60 * 5, 20L * 60 * 30);
    }

    public void addCustomChart(CustomChart chart){
        charts.add(chart);
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void submitData(){
        // Built before the asynchronous task starts, so the charts and the online players are read
        // on the main thread.
        String payload = getPayload();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if(logSentData) plugin.getLogger().info("Sent bStats metrics data: " + payload);
            try {
                sendData(payload);
            } catch (Exception e) {
                if(logFailedRequests) plugin.getLogger().log(Level.WARNING, "Could not submit bStats metrics data", e);
            }
        });
    }

    private String getPayload(){
        List<String> chartsData = new ArrayList<>();
        for(CustomChart chart : charts){
            String chartData = chart.getRequestJson();
            if(chartData != null) chartsData.add(chartData);
        }
        // Values go into the JSON as they are; the customCharts array is empty when no chart has
        // data.
        return "{\"platform\":\"bukkit\",\"service\":{\"id\":" + serviceId + ",\"pluginVersion\":\"" + plugin.getDescription().getVersion() + "\",\"customCharts\":[" + String.join(",", chartsData) + "]}" +
                ",\"serverUUID\":\"" + serverUUID + "\",\"playerAmount\":" + Bukkit.getOnlinePlayers().size() +
                ",\"bukkitVersion\":\"" + Bukkit.getVersion() + "\",\"javaVersion\":\"" + System.getProperty("java.version") + "\",\"coreCount\":" + Runtime.getRuntime().availableProcessors() + "}";
    }

    private void sendData(String payload) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL)).openConnection();
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "Metrics-Service/1");
        try(OutputStream outputStream = connection.getOutputStream()){
            outputStream.write(data);
        }
        // Reading the response code completes the request; any status of 300 or more, redirects
        // included, counts as a failure.
        int status = connection.getResponseCode();
        if(status >= 300) throw new IOException("Metrics server answered " + status);
    }

    public abstract static class CustomChart {

        private final String chartId;

        protected CustomChart(String chartId) {
            this.chartId = chartId;
        }

        /**
         * The chart's data as JSON, or null to leave the chart out of this submission.
         */
        protected abstract String getChartData() throws Exception;

        private String getRequestJson(){
            try {
                String data = getChartData();
                // Wraps the data with the chart id, for example
                // {"chartId":"players","data":{"value":3}}.
                return data == null ? null : "{\"chartId\":\"" + chartId + "\",\"data\":" + data + "}";
            } catch (Exception e) {
                // Any exception from the chart leaves it out of this submission only; the chart is
                // asked again the next time.
                return null;
            }
        }
    }

    public static class SingleLineChart extends CustomChart {

        private final Callable<Integer> callable;

        public SingleLineChart(String chartId, Callable<Integer> callable) {
            super(chartId);
            this.callable = callable;
        }

        @Override
        protected String getChartData() throws Exception {
            // An exception from the callable goes up to getRequestJson, which drops the chart.
            int value = callable.call();
            // A zero is not sent: it would be the same as no data.
            return value == 0 ? null : "{\"value\":" + value + "}";
        }
    }

}
