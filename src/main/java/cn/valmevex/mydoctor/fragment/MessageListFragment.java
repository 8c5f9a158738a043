/*
 * Lists messages loaded from the "/messages" path through SimpleListFragment, drawing each
 * YGMessage with MessageListCell and a message-specific empty view. While the fragment exists it
 * listens on the hosting activity for "data_refresh_action" broadcasts. A Message payload is
 * parsed and replaces the matching row in place, without a reload. The receiver is registered in
 * onCreate and unregistered in onDestroy, and page start and end are reported to MobclickAgent on
 * resume and pause.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.MessageListCell;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGMessage;
import cn.valmevex.mydoctor.receiver.DataReceiver;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MessageListFragment extends SimpleListFragment<YGMessage> {

    public MessageListFragment() {
        // messagesPath is static, so class initialization sets it before any constructor runs,
        // which allows it to be passed in the super call.
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, messagesPath);
    }

    private static String messagesPath = "/messages";

    /**
     * Handles only the "Message" entity type. JSON that fails to parse is printed and otherwise
     * ignored.
     */
    public DataReceiver dataReceiver= new DataReceiver() {
        @Override
        protected void onRemoved(int clickNum, String entityType, String json) {
        }
        @Override
        protected void onAdded(int clickNum, String entityType, String json) {

        }
        @Override
        public void onReceive(String entityType, String json) {
            // Types other than "Message" are ignored, and the add and remove callbacks above do
            // nothing, so a broadcast can update an existing row but never insert or delete one.
            if(entityType.equals("Message")){
                try {
                    YGMessage message = JsonEntityMapper.jsonToEntity(new JSONObject(json),YGMessage.class);
                    updateMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       IntentFilter filter = new IntentFilter();
        // The highest priority makes this receiver among the first to get each ordered broadcast
        // of this action.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("data_refresh_action");
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED stops broadcasts from other
        // apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(dataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(dataReceiver, filter);
        }

    }

    @Override
    protected void initData() {
        // The base setup runs first, and the empty view is then attached to the list it prepared.
        super.initData();
        setupEmptyView();
    }

    private void setupEmptyView() {
        View emptyView = View.inflate(getActivity(), R.layout.empty_view_message, null);
        setEmptyView(emptyView);
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        // Maps YGMessage entities to the message row layout in the adapter's view types.
        viewTypes.addType(YGMessage.class, R.layout.c_message_list);
    }

    @Override
    protected ListViewCell createCell(Class cellClass) {
        // Returns a MessageListCell whatever cellClass is asked for; YGMessage is the only type
        // registered above.
        return new MessageListCell(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageListFragment");
    }
    public void updateMessage(YGMessage message) {
        // A null message is ignored. The adapter is scanned in order, and the first row matching
        // both entity type and id is replaced; if no row matches, the list is left unchanged.
        if (message != null) {
            // Replace the matching entity in place instead of reloading the list
            for (int i = 0; i < adapter.getCount(); i++) {
                Entity markEntity = adapter.getEntity(i);
                if (markEntity.getEntityType() == message.getEntityType()) {
                    if (markEntity.id.equals(message.id)) {
                        adapter.replaceEntity(i, message);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity used in onCreate; the field is then cleared so the
        // receiver is not reached through this fragment again.
        if(dataReceiver !=null){
            getActivity().unregisterReceiver(dataReceiver);
        }
        dataReceiver=null;
        super.onDestroy();
    }
}
