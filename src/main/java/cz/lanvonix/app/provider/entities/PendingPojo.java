package cz.lanvonix.app.provider.entities;

/**
 * A row waiting to be sent to the server (a filled questionary, a notification, a rating), with
 * its status and the number of the server's refusals.
 */
public abstract class PendingPojo {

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
}
