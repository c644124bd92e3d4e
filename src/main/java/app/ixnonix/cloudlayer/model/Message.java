package app.ixnonix.cloudlayer.model;

/**
 * One chat message: its text (plain, or "immg://" + storage name for a photo), when it was sent
 * (epoch ms as a String) and who sent it.
 */
public class Message {
    private String id;
    private String message;
    private String createdAt;
    private User user;

    public Message(String id, String message, String createdAt, User user) {
        this.id = id;
        this.message = message;
        this.createdAt = createdAt;
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }
}
