/*
 * A pending rating holding a name, a comment and an int score. Its id, uri, status and error count
 * come from PendingPojo.
 */
package cz.lanvonix.app.provider.entities;

/**
 * A user's rating of a questionary, waiting to be sent.
 */
public class RatingPojo extends PendingPojo {

    String name;
    String comment;
    /**
     * No range is checked here, so any int is stored as given.
     */
    int rating;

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
