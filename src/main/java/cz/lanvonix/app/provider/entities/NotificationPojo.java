package cz.lanvonix.app.provider.entities;

/**
 * An e-mail address to be told about a questionary's results, waiting to be sent.
 */
public class NotificationPojo extends PendingPojo {

    String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
