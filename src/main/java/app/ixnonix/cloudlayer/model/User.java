package app.ixnonix.cloudlayer.model;

/**
 * The sender of a chat message: the server user id and the name shown beside the time
 * (null for the user's own messages).
 */
public class User {
    private String id;
    private String name;

    public User(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
