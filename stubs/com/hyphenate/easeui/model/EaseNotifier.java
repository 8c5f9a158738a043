// Stand-in for the EaseUI new-message notifier (not served): no server delivers messages, so nothing is shown.
package com.hyphenate.easeui.model;

import android.content.Context;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    public EaseNotifier init(Context context) {
        return this;
    }

    public void onNewMsg(EMMessage message) {
    }
}
