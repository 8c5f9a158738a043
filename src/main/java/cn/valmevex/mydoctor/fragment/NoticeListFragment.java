/*
 * Lists notices from the "/notice" endpoint with the parameter os=android and draws each YGNotice
 * row with NoticeListCell. A receiver registered in onCreate and unregistered in onDestroy listens
 * for "data_refresh_action" broadcasts. It turns "Message" payloads into YGMessage entities and
 * passes them to updateMessage, which swaps the matching row in place. onResume and onPause
 * bracket the screen for analytics.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.NoticeListCell;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGMessage;
import cn.valmevex.mydoctor.model.YGNotice;
import cn.valmevex.mydoctor.receiver.DataReceiver;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class NoticeListFragment extends SimpleListFragment<YGMessage> {
    /**
     * Created in the constructor so it exists before onCreate registers it. onDestroy unregisters
     * it and sets it to null.
     */
    public DataReceiver messageReceiver;

    public NoticeListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
        messageReceiver = new DataReceiver() {

            @Override
            protected void onRemoved(int clickNum, String entityType, String json) {

            }

            @Override
            protected void onAdded(int clickNum, String entityType, String json) {

            }

            @Override
            public void onReceive(String entityType, String json) {
                // Only "Message" entities are handled. A payload that fails to parse or map is
                // printed and dropped.
                if (entityType.equals("Message")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        YGMessage message = JsonEntityMapper.jsonToEntity(jsonObject, YGMessage.class);
                        updateMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        };

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The query parameter and the adapter with its endpoint are set before super.onCreate, so
        // they are already in place when the base class's onCreate runs.
        addParam("os", "android");

        entityAdapter = new EntityAdapter("/notice");
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // The highest priority lets this receiver run before lower-priority receivers of the same
        // ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("data_refresh_action");
        // From API 33 the not-exported flag is passed, so other apps cannot deliver broadcasts to
        // this receiver. Older versions lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(messageReceiver, filter);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        addEmptyView();


    }

    private void addEmptyView() {
        // Inflated without a parent and handed to the list as the view shown when it has no rows.
        View emptyView = View.inflate(getActivity(), R.layout.empty_view_message, null);
        setEmptyView(emptyView);
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGNotice.class, R.layout.c_notice_list);
    }

    @Override
    protected ListViewCell createCell(Class aClass) {
        return new NoticeListCell(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same page name so the analytics SDK can pair them into one page
        // visit.
        MobclickAgent.onPageStart("MessageListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageListFragment");
    }

    public void updateMessage(YGMessage msg) {
        if (msg == null)
            return;
        // Linear scan that replaces only the first row whose entity type and id both match, then
        // stops. If nothing matches, the list is left unchanged and the message is not added.
        for (int i = 0; i < entityAdapter.getCount(); i++) {
            Entity cur = entityAdapter.getEntity(i);
            if (cur.getEntityType() == msg.getEntityType()
                    && cur.id.equals(msg.id)) {
                entityAdapter.replaceEntity(i, msg);
                break;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy and then clears the field, so a repeated call skips
        // the unregister.
        if (messageReceiver != null) {
            getActivity().unregisterReceiver(messageReceiver);

        }
        messageReceiver = null;
        super.onDestroy();
    }
}
