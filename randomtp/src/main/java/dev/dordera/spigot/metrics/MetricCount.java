package dev.dordera.spigot.metrics;

/**
 * A counter read once per metrics submission: each read returns what was added since the last one.
 */
public class MetricCount {

    private int count;

    public synchronized void addCount(int amount){
        count += amount;
    }

    /**
     * Reading resets the counter to zero, so each amount is reported in exactly one submission.
     */
    public synchronized int getFinalCount(){
        int finalCount = count;
        count = 0;
        return finalCount;
    }

}
