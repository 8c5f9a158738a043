package cn.valmevex.mydoctor.model;

import android.content.Context;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;
import java.util.Locale;

/**
 * A message to the user. A "redeem" message opens the coupons, one with a url opens that page,
 * others show their text.
 */
public class YGMessage extends Entity {

    public String type;
    public String title;
    public String content;
    public String url;
    public boolean read;
    public Date createdAt;

    /**
     * The icon of the message type: the drawable named "message_type_" plus the lower-case type,
     * e.g. message_type_redeem. 0 when the type is empty or has no icon.
     */
    public int getTypeFormat() {
        Context context = ValmevexApplication.getInstance();
        if (type == null || type.length() == 0 || context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(
                "message_type_" + type.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }
}
