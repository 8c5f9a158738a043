package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;
import java.util.List;

/**
 * The signed-in user as the API returns it. ygPlatform is set by the app (login platform) and is
 * not part of the server answer. The constructor and writeToParcel must keep the same field order.
 */
public class YGUser extends Entity implements Parcelable {

    /**
     * Sent as X-Auth-Token on every request.
     */
    public String token;
    public String nickName;
    public String avatar;
    /**
     * true for male, false for female, null when not set.
     */
    public Boolean gender;
    public Date birthday;
    public String phoneNumber;
    /**
     * true when the account was created by quick login and has no password yet.
     */
    public boolean noPassword;
    public List<YGPassport> passports;
    public int score;
    public String shortId;
    public String ygPlatform;
    /**
     * Chat (Easemob) account of this user; null until the server hands it out.
     */
    public Huanxin huanxin;

    public YGUser() {
    }

    public String getId() {
        return id;
    }

    protected YGUser(Parcel in) {
        id = in.readString();
        token = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        gender = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long birthdayTime = in.readLong();
        birthday = birthdayTime == -1 ? null : new Date(birthdayTime);
        phoneNumber = in.readString();
        noPassword = in.readByte() != 0;
        passports = in.createTypedArrayList(YGPassport.CREATOR);
        score = in.readInt();
        shortId = in.readString();
        ygPlatform = in.readString();
        huanxin = in.readParcelable(Huanxin.class.getClassLoader());
    }

    public static final Parcelable.Creator<YGUser> CREATOR = new Parcelable.Creator<YGUser>() {
        @Override
        public YGUser createFromParcel(Parcel in) {
            return new YGUser(in);
        }

        @Override
        public YGUser[] newArray(int size) {
            return new YGUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(token);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeValue(gender);
        // A null birthday is written as -1.
        dest.writeLong(birthday == null ? -1 : birthday.getTime());
        dest.writeString(phoneNumber);
        dest.writeByte((byte) (noPassword ? 1 : 0));
        dest.writeTypedList(passports);
        dest.writeInt(score);
        dest.writeString(shortId);
        dest.writeString(ygPlatform);
        dest.writeParcelable(huanxin, flags);
    }

    /**
     * Chat account credentials. JsonEntityMapper loads it by "_type" "User$Huanxin"; _type is kept
     * so the saved user JSON restores it too.
     */
    public static class Huanxin extends Entity implements Parcelable {

        public String username;
        public String password;

        public Huanxin() {
        }

        protected Huanxin(Parcel in) {
            id = in.readString();
            _type = in.readString();
            username = in.readString();
            password = in.readString();
        }

        public static final Parcelable.Creator<Huanxin> CREATOR = new Parcelable.Creator<Huanxin>() {
            @Override
            public Huanxin createFromParcel(Parcel in) {
                return new Huanxin(in);
            }

            @Override
            public Huanxin[] newArray(int size) {
                return new Huanxin[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(_type);
            dest.writeString(username);
            dest.writeString(password);
        }
    }
}
