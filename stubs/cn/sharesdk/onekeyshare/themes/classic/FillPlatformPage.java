// Stand-in for the share-page content hook of the one-key share classic theme (not served).
package cn.sharesdk.onekeyshare.themes.classic;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public interface FillPlatformPage {
    View fillPlatformPage(Activity activity, ArrayList<Object> objList, PlatformPage page);
}
