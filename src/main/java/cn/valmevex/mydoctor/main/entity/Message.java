package cn.valmevex.mydoctor.main.entity;

/**
 * A message to the user as the old API gives it: type system or activity, a title, and text
 * content or a url to open.
 */
public class Message {

    private String id;
    private String type;
    private String title;
    private String content;
    private String url;
    private boolean read;
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
