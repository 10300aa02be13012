/*
 * A pending filled questionary that adds start and end times and its results to the id, uri,
 * status and error count of PendingPojo.
 */
package cz.lanvonix.app.provider.entities;

import java.util.List;

/**
 * One filled questionary waiting to be sent, with its results.
 */
public class SessionPojo extends PendingPojo {

    /**
     * Both times are plain longs and read 0 until set.
     */
    long startTime;
    long endTime;
    List<ResultPojo> results;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<ResultPojo> getResults() {
        return results;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through getResults.
     */
    public void setResults(List<ResultPojo> results) {
        this.results = results;
    }
}
