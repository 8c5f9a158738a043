// Stand-in for XG push's text message (not served): holds its values.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String title;
    private final String customContent;

    public XGPushTextMessage(String title, String customContent) {
        this.title = title;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getCustomContent() {
        return customContent;
    }
}
