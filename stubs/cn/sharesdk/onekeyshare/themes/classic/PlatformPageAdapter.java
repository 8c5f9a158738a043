// Stand-in for the platform grid adapter of the one-key share classic theme (not served).
package cn.sharesdk.onekeyshare.themes.classic;

import java.util.ArrayList;

public class PlatformPageAdapter {
    protected final PlatformPage page;
    protected final ArrayList<Object> items;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> items) {
        this.page = page;
        this.items = items;
    }
}
