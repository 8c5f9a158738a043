/*
 * Shows a news article inside the browser base activity and adds a comment bar under it.
 * loadNewsDetail fetches the record for the current id and copies its title, url, share fields and
 * comment count into the inherited fields. It then refreshes the title, count and share button and
 * loads the url, or closes the screen if the url is empty. A global layout listener, added in
 * initData and removed in onDestroy, guesses whether the soft keyboard is up. It swaps the count
 * bar for the send button and broadcasts the keyboard state locally. Posting a comment needs a
 * logged-in user, and each success raises the local count by one.
 */
package cn.valmevex.mydoctor.activity.web;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.news.NewsCommentListActivity;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.missionguide.HotNewsDetailGuide;
import cn.valmevex.mydoctor.model.YGAllComment;
import cn.valmevex.mydoctor.model.YGNews;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;
import com.valmevex.yuguolibrary.text.UrlHelper;

public class NewsActivity extends BaseBrowserActivity implements View.OnClickListener {

    private TextView commentCountView;
    private int commentCount;

    private LinearLayout commentLayout;
    private TextView sendView;
    private EditText commentInput;

    private ViewGroup rootLayout;
    /**
     * Guards the layout listener so it is added at most once, and so onDestroy removes it only
     * when it was actually added.
     */
    private boolean keyboardListenerAdded = false;

    @Override protected int getLayoutId() {
        return R.layout.a_news_detail;
    }

    @Override protected void initData() {
        super.initData();
        // The keyboard listener is attached before the views are looked up, but its callbacks use
        // commentLayout and commentInput, so they run only after the next layout pass.
        setupKeyboardListener();
        sendView = (TextView) findViewById(R.id.tv_comment_send);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        commentInput = (EditText) findViewById(R.id.et_news_comment);

        // Emoji characters are filtered out and input is capped at 500 characters, which covers
        // pasted text as well as typed text.
        commentInput.setFilters(
                new InputFilter[] { new EmojiInputFilter(), new InputFilter.LengthFilter(500) });

        sendView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        showHotNewsGuide();
    }

    @Override protected void initContent() {
        // With no id nothing is requested and the web view stays empty.
        if (!StringUtils2.isNullOrEmpty(id)) {
            loadNewsDetail();
        }
    }

    private void loadNewsDetail() {
        // On success the handler overwrites the id, title, url and share fields inherited from the
        // base activity with the server's values.
        new ApiRequest("/news/:id", id, new HttpResponseHandler<YGNews>() {
            @Override public void handleData(YGNews news) {
                NewsActivity.this.id = news.id;
                NewsActivity.this.title = news.title;
                NewsActivity.this.url = news.url;
                NewsActivity.this.shareContent = news.shareContent;
                NewsActivity.this.share = news.share;
                NewsActivity.this.sharePic = news.shareImg;
                NewsActivity.this.shareTitle = news.shareTitle;
                // commentCount holds the comment count shown in the bar and passed to the
                // comment list.
                NewsActivity.this.commentCount = news.commentCount;
                // The title, count and share button are refreshed before the page loads, so they
                // appear while the web content is still loading.
                refreshNewsInfo();

                if (!StringUtils2.isNullOrEmpty(url)) {

                    loadUrlWithHeaders(webView, url);
                } else {
                    // An empty url leaves nothing to display, so the activity closes itself.
                    finish();
                }
            }

            @Override public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
            }
        });
    }

    private void refreshNewsInfo() {
        // Posted to the UI thread so that the view updates are safe whichever thread the response
        // handler runs on.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                showTitle();
                commentCountView.setText(String.valueOf(commentCount));
                // The share button is only installed when the share flag is true, and nothing here
                // hides it later.
                if (share) {
                    setupShare();
                }
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_comment:
                openCommentList();
                break;

            case R.id.tv_comment_send:
                // When loadCurrentUser reports no user, the comment is not sent and the login
                // screen opens instead.
                if (loadCurrentUser()) {
                    hideSoftKeyboard();
                    sendComment();
                } else {
                    navigateToLogin();
                }
                break;
        }
    }

    private void sendComment() {
        String commentText = commentInput.getText().toString().trim();
        // Text is trimmed first, so input made only of whitespace counts as empty and shows a
        // toast without any request.
        if (StringUtils2.isNullOrEmpty(commentText)) {
            ToastUtils.showTextResource(context, R.string.news_comment_empty_toast);
            return;
        }

        commentInput.clearFocus();

        YGAllComment comment = new YGAllComment();
        comment.desc = commentText;
        showCancelableLoading(true);
        // Posts the comment for model "news" and the current id, with a loading dialog the user
        // can cancel.
        new ApiRequest3("/user/:model/:id/comments", "news", id, comment,
                new HttpResponseHandler<YGAllComment>() {
                    @Override public void handleData(YGAllComment result) {
                        dismissLoading();
                        // The count is updated locally instead of being fetched again, so a count
                        // of 12 becomes 13. The input is then cleared and the count bar shown
                        // again.
                        commentCount++;
                        commentCountView.setText(String.valueOf(commentCount));
                        commentInput.setText("");
                        showCommentLayout();
                    }

                    @Override public void onErrorResponse(HttpError error) {
                        // The loading dialog is also dismissed on failure, and the typed text is
                        // kept in the input.
                        dismissLoading();
                        super.onErrorResponse(error);
                    }
                });
    }

    private void setupKeyboardListener() {
        if (!keyboardListenerAdded) {
            rootLayout = (ViewGroup) findViewById(R.id.ll_root);
            rootLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardListenerAdded = true;
        }
    }

    // Detects the soft keyboard from the root view's height change and broadcasts its state
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    // Root view height minus layout height is the space taken by system bars and
                    // the keyboard. For example, with a 1920 root, a 1000 layout and a 96
                    // navigation bar, the difference is 824. With a content top of 75, the
                    // keyboard height comes out as 749.
                    int heightDifference =
                            rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                    int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();
                    int navigationHeight = getNavigationBarHeight();
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(NewsActivity.this);
                    // The navigation bar height is subtracted only when the platform reports a
                    // positive size.
                    if(navigationHeight > 0){
                        heightDifference = heightDifference - navigationHeight;
                    }
                    // A remaining difference no larger than the content view's top offset is
                    // treated as the keyboard being hidden.
                    if (heightDifference <= contentViewTop) {
                        // The count bar comes back only when the input is empty, so an unsent
                        // draft keeps the send button visible.
                        restoreCommentLayoutIfEmpty();
                        broadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
                    } else {
                        int keyboardHeight = heightDifference - contentViewTop;
                        onKeyboardShow(keyboardHeight);
                        Intent intent = new Intent("KeyboardWillShow");
                        intent.putExtra("KeyboardHeight", keyboardHeight);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            };
    /**
     * Reads the platform dimension resource for the navigation bar height, in pixels.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
    private void onKeyboardShow(int keyboardHeight) {
        showSendButton();
    }

    private void restoreCommentLayoutIfEmpty() {
        String text = commentInput.getText().toString().trim();
        if (StringUtils2.isNullOrEmpty(text)) {
            showCommentLayout();
        }
    }

    /**
     * The send button and the count bar are mutually exclusive, and these two methods switch
     * between them.
     */
    private void showSendButton() {
        commentLayout.setVisibility(View.GONE);
        sendView.setVisibility(View.VISIBLE);
    }

    private void showCommentLayout() {
        commentLayout.setVisibility(View.VISIBLE);
        sendView.setVisibility(View.GONE);
    }

    private void openCommentList() {
        // Passes the news id and the count currently shown so the comment list can start from the
        // same number.
        Intent i = new Intent(this, NewsCommentListActivity.class);
        i.putExtra("key_model_id", id);
        i.putExtra("key_comment_count", commentCount);
        startActivity(i);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (keyboardListenerAdded) {
            rootLayout.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    @Override public void setupShare() {
        navigationBar.showShareButton();
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The share content getters read the fields when the dialog queries them, so they
                // reflect the most recently loaded news. The image comes from the completed
                // sharePic url, and no local image path is given.
                ShareHelper.showShareDialog(context, 107,
                        new ShareHelper.ShareContent() {
                            @Override public String getTitle() {
                                return NewsActivity.this.shareTitle;
                            }

                            @Override public String getImageUrl() {
                                return UrlHelper.completeUrl(sharePic);
                            }

                            @Override public String getImagePath() {
                                return null;
                            }

                            @Override public String getShareUrl() {
                                return NewsActivity.this.url;
                            }

                            @Override public String getText() {
                                return NewsActivity.this.shareContent;
                            }

                            @Override
                            public void customizeShareParams(Platform platform, Platform.ShareParams params) {

                            }
                        });
            }
        });
    }

    private void showHotNewsGuide(){
        HotNewsDetailGuide guide = new HotNewsDetailGuide(this);
        // The guide dialog is offset by the navigation bar height dimension.
        MissionUi.showMissionGuideDialog(context,
                (int) context.getResources().getDimension(R.dimen.nav_bar_height),guide);
    }
}
