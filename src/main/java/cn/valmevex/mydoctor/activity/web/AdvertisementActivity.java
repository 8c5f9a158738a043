package cn.valmevex.mydoctor.activity.web;

/**
 * 广告页：打开广告的url（AdvertisementManager传入url、title及分享参数）。Leaving it after a splash
 * ad resumes the splash jump through BaseBrowserActivity's close and back handling.
 */
public class AdvertisementActivity extends BaseBrowserActivity {

    /**
     * Reached only without a url; an advertisement always passes one.
     */
    @Override
    protected void initContent() {

    }
}
