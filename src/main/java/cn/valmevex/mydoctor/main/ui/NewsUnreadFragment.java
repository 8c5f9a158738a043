package cn.valmevex.mydoctor.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.main.adapter.MyNewsAdapter;
import cn.valmevex.mydoctor.main.entity.Message;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's unread messages ("my messages" tab), loaded from /messages/ when the tab is made.
 */
public class NewsUnreadFragment extends Fragment {

    private List<Message> messages = new ArrayList<Message>();
    private MyNewsAdapter adapter;

    /** Which messages the tab lists. */
    protected boolean read() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new MyNewsAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String data = new JSONObject(response).getString("data");
                    List<Message> page = new Gson().fromJson(data, new TypeToken<List<Message>>() {
                    }.getType());
                    messages.addAll(page);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e("error:" + error.getMessage());
            }
        };
        RequestUtils.createRequest_GET(getActivity(), Urls.getMopHostUrl(), "/messages/?read=" + read(),
                false, "", "", listener, errorListener);
        return listView;
    }
}
