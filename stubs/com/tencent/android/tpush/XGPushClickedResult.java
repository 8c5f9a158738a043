// Stand-in for XG push's clicked-notification result (not served): holds its values.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String title;
    private final String customContent;

    public XGPushClickedResult(String title, String customContent) {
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
