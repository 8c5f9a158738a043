/*
 * Browser screen whose share action builds a recommendation share, and whose initContent adds no
 * content loading of its own. onShare opens the share dialog for a logged-in user, and otherwise
 * sends the user to the login screen.
 */
package cn.valmevex.mydoctor.activity.web;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

public class RecommendActivity extends BaseBrowserActivity {
    @Override protected void initContent() {

    }

    @Override protected void onShare(final String currentUrl) {
        // currentUser is used inside getShareUrl, so sharing only proceeds when loadCurrentUser
        // reports a user.
        if (loadCurrentUser()) {
            ShareHelper.showShareDialog(context, 104,
                    new ShareHelper.ShareContent() {
                        @Override public String getTitle() {
                            return shareTitle;
                        }

                        @Override public String getImageUrl() {
                            // No remote image url is given, because the image comes from a local
                            // file.
                            return null;
                        }

                        @Override public String getImagePath() {
                            // Copies a bundled drawable into a cached file under a fixed name and
                            // shares its path.
                            return ShareHelper.cacheResourceFile("ShareRecommend.png",
                                    R.drawable.share_logo_recommend);
                        }

                        @Override public String getShareUrl() {
                            // Appends id=<user id>&cityID=<selected city id> to currentUrl's query, with both
                            // read when sharing starts.
                            return currentUrl + (currentUrl.contains("?") ? "&" : "?") + "id=" + currentUser.id+"&cityID="+CityManager.getInstance().getSelectedCity().id;

                        }

                        @Override public String getText() {
                            // The share text is a fixed string resource, whatever the current page
                            // is.
                            return context.getResources().getString(R.string.share_recommend_content);
                        }

                        @Override
                        public void customizeShareParams(Platform platform, Platform.ShareParams params) {

                        }
                    });
        } else {
            navigateToLogin();
        }
    }
}
