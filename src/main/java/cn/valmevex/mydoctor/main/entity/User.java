package cn.valmevex.mydoctor.main.entity;

import cn.valmevex.mydoctor.model.YGUser;

/**
 * A user as the old API gives it (gender "true" for male, "false" for female). The app keeps its
 * signed-in user as a YGUser; from/toYGUser carry the fields both have.
 */
public class User {

    private String id;
    private String token;
    private String nickName;
    private String avatar;
    private String gender;
    private String phoneNumber;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public static User from(YGUser ygUser) {
        User user = new User();
        user.id = ygUser.id;
        user.token = ygUser.token;
        user.nickName = ygUser.nickName;
        user.avatar = ygUser.avatar;
        user.gender = ygUser.gender == null ? null : ygUser.gender.toString();
        user.phoneNumber = ygUser.phoneNumber;
        return user;
    }

    public YGUser toYGUser() {
        YGUser ygUser = new YGUser();
        ygUser.id = id;
        ygUser.token = token;
        ygUser.nickName = nickName;
        ygUser.avatar = avatar;
        ygUser.gender = gender == null ? null : Boolean.valueOf(gender);
        ygUser.phoneNumber = phoneNumber;
        return ygUser;
    }
}
