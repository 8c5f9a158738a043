package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import com.hyphenate.chat.EMMessage;

/**
 * A member of a course group, or, in the group list, the user's own membership with its group.
 * firstLetter, isChecked, hasUnRead and emMessage are filled by the app for display.
 */
public class YGWktGroupMember extends Entity {

    public enum Role {
        MEMBER,
        ADMIN
    }

    public String userId;
    public String nickName;
    public String avatar;
    public String hxId;
    /**
     * A Role name.
     */
    public String role;
    public YGWktGroup group;
    /**
     * Index letter of nickName; "#" when it has none.
     */
    public String firstLetter;
    public boolean isChecked;
    public boolean hasUnRead;
    /**
     * Last message of the group chat, null when there is none.
     */
    public EMMessage emMessage;
}
