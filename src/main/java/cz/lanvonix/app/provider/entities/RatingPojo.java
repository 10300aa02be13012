package cz.lanvonix.app.provider.entities;

/**
 * A user's rating of a questionary, waiting to be sent.
 */
public class RatingPojo {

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
    String name;
    String comment;
    int rating;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
