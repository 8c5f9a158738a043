package cn.valmevex.mydoctor.activity.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.news.HotNewsActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.activity.weclass.WeClassActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassMediaActivity;
import cn.valmevex.mydoctor.fragment.HotNewsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** I1 messages, I2 news categories, I3 WeClass lessons and their audio. */
public class ContentScreensTest extends UserTestCase {

    @Test
    public void openingAMessageMarksItReadAndHidesItsDot() throws Exception {
        quickLogin("13700137100");
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class,
                new Intent("cn.valmevex.mydoctor.intent.action.other.MessageList")).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.lv_data);
        final View row = firstRowWith(list, R.id.iv_notice);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_notice).getVisibility());

        list.performItemClick(row, 0, 0);
        assertEquals(MessageDetailActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> row.findViewById(R.id.iv_notice).getVisibility() == View.GONE);
    }

    @Test
    public void eachNewsCategoryListsItsOwnItems() throws Exception {
        HotNewsActivity news = Robolectric.buildActivity(HotNewsActivity.class).setup().get();
        final ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

        assertEquals(Arrays.asList("示例资讯：关节保养小知识", "示例资讯：春季如何预防感冒"), titlesOf(news, pager, 1, "news-category-1"));
        assertEquals(Arrays.asList("示例资讯：儿童发热时家长应注意什么"), titlesOf(news, pager, 2, "news-category-2"));
    }

    private List<String> titlesOf(HotNewsActivity news, ViewPager pager, int page, String categoryId) throws Exception {
        pager.setCurrentItem(page);
        ListView list = null;
        while (list == null) {
            waitFor(() -> true);
            for (Fragment f : news.getSupportFragmentManager().getFragments()) {
                if (f instanceof HotNewsListFragment && categoryId.equals(f.getArguments().getString("id")) && f.getView() != null) {
                    list = (ListView) f.getView().findViewById(R.id.lv_data);
                }
            }
        }
        final ListView shown = list;
        firstRowWith(shown, R.id.tv_news_title);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < shown.getChildCount(); i++) {
            TextView title = (TextView) shown.getChildAt(i).findViewById(R.id.tv_news_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void aLessonLinkOpensItsLessonAndAnUnknownOneIsRefused() throws Exception {
        WeClassActivity weClass = Robolectric.buildActivity(WeClassActivity.class,
                new Intent().putExtra("id", "wkt-1")).setup().get();
        waitFor(() -> shadowOf(weClass).peekNextStartedActivity() != null);
        Intent lesson = shadowOf(weClass).getNextStartedActivity();
        assertEquals(WeClassMediaActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("wkt-1", lesson.getStringExtra("wktId"));

        ShadowToast.reset();
        WeClassActivity unknown = Robolectric.buildActivity(WeClassActivity.class,
                new Intent().putExtra("id", "wkt-none")).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void theHeadsetsPlayButtonStartsTheLessonsAudio() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WeClassMediaActivity lesson = Robolectric.buildActivity(WeClassMediaActivity.class,
                new Intent().putExtra("wktId", "wkt-1")).setup().get();
        waitFor(() -> lesson.findViewById(R.id.music_media_btn) != null && lesson.findViewById(R.id.music_media_btn).isClickable());

        // The system hands the key to the receiver the player registered, by its name.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, "cn.valmevex.mydoctor.utils.tools.AudioPlayer$MediaButtonReceiver"))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        waitFor(() -> shadowOf(lesson.findViewById(R.id.music_media_btn).getBackground()).getCreatedFromResId()
                == R.drawable.we_class_media_pause);
    }
}
