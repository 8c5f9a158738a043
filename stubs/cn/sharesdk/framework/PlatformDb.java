// Stand-in for the ShareSDK platform account store (not served): always empty, since no platform ever signs in.
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() { return null; }
    public String getToken() { return null; }
    public long getExpiresTime() { return 0L; }
    public String getUserName() { return null; }
    public String getUserIcon() { return null; }
    public String getUserGender() { return null; }

    public String exportData() {
        return "{}";
    }

    public void removeAccount() {
    }
}
