package cz.lanvonix.app.provider.entities;

/**
 * An e-mail address to be told about a questionary's results, waiting to be sent.
 */
public class NotificationPojo {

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
    String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
