package app.ixnonix.cloudlayer.model;

/**
 * One conversation in the user's chat list: the other user (id and the profile fields that
 * ChatUserActivity takes as extras), the last message, its time (epoch ms as a String) and the
 * unread count kept by CountReadUnreadMessages.
 */
public class ChatRoom {
    private String id;
    private String name;
    private String lastMessage;
    private String timestamp;
    private int unreadCount;
    private String gender;
    private String photo;
    private String onesignal;
    private String vip;
    private String age;
    private String about;
    private String country;
    private String firebase;
    private String carrier;

    public ChatRoom(String id, String name, String lastMessage, String timestamp, int unreadCount,
                    String gender, String photo, String onesignal, String vip, String age,
                    String about, String country, String firebase, String carrier) {
        this.id = id;
        this.name = name;
        this.lastMessage = lastMessage;
        this.timestamp = timestamp;
        this.unreadCount = unreadCount;
        this.gender = gender;
        this.photo = photo;
        this.onesignal = onesignal;
        this.vip = vip;
        this.age = age;
        this.about = about;
        this.country = country;
        this.firebase = firebase;
        this.carrier = carrier;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    public String getOnesignal() {
        return onesignal;
    }

    public String getVip() {
        return vip;
    }

    public String getAge() {
        return age;
    }

    public String getAbout() {
        return about;
    }

    public String getCountry() {
        return country;
    }

    public String getFirebase() {
        return firebase;
    }

    public String getCarrier() {
        return carrier;
    }
}
