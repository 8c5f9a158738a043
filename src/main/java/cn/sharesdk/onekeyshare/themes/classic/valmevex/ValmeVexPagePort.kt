/*
 * A portrait version of the share page. It requests portrait orientation before running the base
 * onCreate and supplies PlatformPageAdapterPort as its adapter.
 */
package cn.sharesdk.onekeyshare.themes.classic.valmevex

import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl
import cn.sharesdk.onekeyshare.themes.classic.PlatformPage
import cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter
import cn.sharesdk.onekeyshare.themes.classic.port.PlatformPageAdapterPort

/**
 * The page's content is built by a fresh ValmeVexFillPlatformPage for each instance.
 */
class ValmeVexPagePort(impl: OnekeyShareThemeImpl) :
    PlatformPage(impl, ValmeVexFillPlatformPage()) {
    override fun onCreate() {
        requestPortraitOrientation()
        super.onCreate()
    }

    protected override fun newAdapter(objList: ArrayList<Any>?): PlatformPageAdapter? {
        return PlatformPageAdapterPort(this, objList)
    }
}
