package cn.com.dordevel.data;

/**
 * One tile of the chat room's more panel: its action id, title and icon.
 */
public class MoreItemData {

    private int id;
    private String title;
    private int resId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
