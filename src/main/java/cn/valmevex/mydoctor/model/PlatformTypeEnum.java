package cn.valmevex.mydoctor.model;

/**
 * Account providers a passport can be bound to. getValue() is the provider string the server uses
 * in YGPassport.provider and in the bind/unbind requests.
 */
public enum PlatformTypeEnum {
    Wechat("wechat"),
    QQ("qq"),
    Weibo("weibo"),
    Local("local");

    private final String value;

    PlatformTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
