package cz.lanvonix.app.provider.entities;

import java.util.List;

/**
 * One filled questionary waiting to be sent, with its results.
 */
public class SessionPojo {

    /**
     * Stored in the status column as the constant's name and read back with valueOf.
     */
    public static enum Status {
        NEW, SENDED, ERROR
    }

    long id;
    String uri;
    int numberOfErrors;
    Status status;
    long startTime;
    long endTime;
    List<ResultPojo> results;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getNumberOfErrors() {
        return numberOfErrors;
    }

    public void setNumberOfErrors(int numberOfErrors) {
        this.numberOfErrors = numberOfErrors;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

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

    public void setResults(List<ResultPojo> results) {
        this.results = results;
    }
}
