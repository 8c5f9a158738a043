/*
 * Provides a search screen that matches typed text against past queries stored in a local table
 * and sends searches to a remote service. When an edit changes the text length, a background task
 * queries the history table and shows matches in a drop-down popup under the input; picking one
 * fills the input without searching. A keyboard search action saves the word to history and then
 * calls the search endpoint, as does tapping one of the hot terms fetched at start. The "_type" of
 * the first result decides whether the hospital or the doctor list screen opens.
 */
package cn.valmevex.mydoctor.index.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.DbHelper;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.index.adapter.HistoryAdapter;
import cn.valmevex.mydoctor.index.adapter.HotSearchAdapter;
import cn.valmevex.mydoctor.index.entity.HistoryWords;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.view.ProDialog;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup, its list and historyList are shared by the text watcher, the history task and the
 * back and cancel handlers, so each of them can dismiss or refill the same popup.
 */
public class SearchActivity extends Activity {

    private Context mContext;

    private EditText searchEditView;

    /**
     * Receives the text as it was before each edit.
     */
    private CharSequence temp;

    private ProDialog proDialog;

    private TextView searchCancle;

    private GridView hotSearchGridView;

    private ArrayList<String> historyList = new ArrayList<>();

    private ListView listView;

    private PopupWindow popwindow;

    private HistoryAdapter historyAdapter;

    private HotSearchAdapter hotSearchAdapter;

    private ArrayList<String> hotList = new ArrayList<>();

    /**
     * The cursor and count values are passed unchanged to both the hot-term request and the search
     * request.
     */
    private String cursor = "";

    private String count = "10";

    private boolean isshow = true;

    /**
     * Holds the text length from the last watcher run, so the history lookup runs only when the
     * length changes; click handlers also set it to control that check.
     */
    private int searchlengh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_search);
        mContext = this;
        // initView must run first, because initData attaches listeners and an adapter to views
        // that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        proDialog = new ProDialog(mContext, "正在搜索");
        searchCancle = (TextView) findViewById(R.id.id_search_cancle);
        hotSearchGridView = (GridView) findViewById(R.id.id_hot_search);
        searchEditView = (EditText) findViewById(R.id.id_search);
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) searchEditView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Requires at least two characters: a one-character word such as "头" shows the
                    // hint toast and sends no request. The handler returns true in every
                    // search-action case, so the keyboard treats the action as handled.
                    if (!TextUtils.isEmpty(searchEditView.getText().toString()) && searchEditView.getText().toString().length() >= 2) {
                        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                            proDialog.show();
                            try {
                                // A fresh random UUID is used as the key each time, so repeating a
                                // search adds another row instead of updating the old one.
                                // Duplicate names are merged later when the history list is
                                // rebuilt.
                                DbHelper.getDbUtils((short) 1).saveOrUpdate(new HistoryWords(UUID.randomUUID().toString(), searchEditView.getText().toString()));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            searchFromNet(searchEditView.getText().toString());
                        } else {
                            ToastUtils.show(mContext, getString(R.string.net_work_err));
                        }
                    } else {
                        ToastUtils.show(mContext, "请输入至少两个关键字");
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the pre-change text on each edit.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Comparing lengths means an edit that keeps the same length, such as replacing
                // one character with another, does not refresh the popup.
                if (searchlengh != s.length()) {
                    searchWordFromDataBase(searchEditView.getText().toString());
                }
                searchlengh = s.length();
            }
        });
        searchCancle.setOnClickListener(clickListener);
        // The history list lives in a separately inflated layout that belongs to the popup, not to
        // the activity's content view.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.history_list, null);
        listView = (ListView) linearLayout.findViewById(R.id.id_history_list);
        historyAdapter = new HistoryAdapter(mContext, historyList);
        listView.setAdapter(historyAdapter);
        // The popup is built once here and only shown or dismissed afterwards, so later code can
        // call dismiss on it even when it is not showing.
        popwindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initData() {
        // The request is issued before hotSearchAdapter is assigned, and the response listener
        // uses that adapter to refresh the grid.
        getHotSearch();
        hotSearchAdapter = new HotSearchAdapter(mContext, hotList);
        hotSearchGridView.setAdapter(hotSearchAdapter);
        hotSearchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText runs the text watcher right away, and searchlengh still holds the old
                // length then, so a term of a different length also refreshes the history popup.
                searchEditView.setText(hotList.get(position));
                searchEditView.setSelection(hotList.get(position).length());
                // The stored length is synced after setText, so the next edit is compared against
                // the chosen term.
                searchlengh = searchEditView.getText().length();
                searchFromNet(searchEditView.getText().toString());
            }
        });
    }

    private void showPopWindow() {
        // The popup is anchored one pixel below the input field. The background, focus and touch
        // settings come after showing, and update() then applies them to the popup that is already
        // open.
        popwindow.showAsDropDown(searchEditView,0,1);
        popwindow.setBackgroundDrawable(new BitmapDrawable());
        // Because the popup is not focusable, the input keeps focus and the keyboard while
        // suggestions are showing.
        popwindow.setFocusable(false);
        popwindow.setOutsideTouchable(false);
        popwindow.update();
        // The item listener is set again on every show, replacing the one set before.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the length before setText makes the watcher see no change, so choosing a
                // history entry does not reopen the popup or run another lookup.
                searchlengh = historyList.get(position).length();
                searchEditView.setText(historyList.get(position));
                searchEditView.setSelection(searchEditView.getText().length());
                searchlengh=searchEditView.getText().length();
                // The only write to isshow.
                isshow = false;
                popwindow.dismiss();
            }
        });
    }

    /**
     * Runs the history query off the main thread and rebuilds the popup contents on it.
     */
    private void searchWordFromDataBase(final String word) {
        WhereBuilder wb = WhereBuilder.b();
        // quotes are doubled so the typed text stays inside the SQL literal
        wb.expr("names like '%" + word.replace("'", "''") + "%'");
        new AsyncTask<WhereBuilder, Void, List<HistoryWords>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<HistoryWords> doInBackground(WhereBuilder... params) {
                WhereBuilder ws = params[0];
                List<HistoryWords> list = null;
                try {
                    // An empty word, for example after the input is cleared, lists the first ten
                    // stored rows in any order. Otherwise every row whose name contains the word
                    // is returned, ordered by the id column.
                    if (TextUtils.isEmpty(word)) {
                        list = DbHelper.getDbUtils((short) 1).findAll(Selector.from(HistoryWords.class).offset(0).limit(10));
                    } else {
                        list = DbHelper.getDbUtils((short) 1).findAll(Selector.from(HistoryWords.class).where(ws).orderBy("id"));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Returns null when the query threw a DbException, and onPostExecute treats that
                // case separately.
                return list;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(List<HistoryWords> historyWordses) {
                if (historyWordses != null)

                {
                    // Deduplicates by name and keeps the first occurrence. For example, the rows
                    // "感冒", "感冒", "发烧" become ["感冒", "发烧"], which is where repeated saves with new
                    // UUID keys collapse.
                    historyList.clear();
                    for (HistoryWords shi : historyWordses) {
                        if (!historyList.contains(shi.getNames())) {
                            historyList.add(shi.getNames());
                        }
                    }
                    // The popup is shown only when at least one name matched. An empty result
                    // hides any popup left from an earlier lookup.
                    if (historyList.size() > 0) {
                        historyAdapter.notifyDataSetChanged();
                        showPopWindow();
                    } else {
                        popwindow.dismiss();
                    }
                } else {
                    // A failed query also hides the popup, so stale suggestions do not stay on
                    // screen.
                    popwindow.dismiss();
                    Log.v("历史", "空");
                }
                super.onPostExecute(historyWordses);
            }
        }.

                execute(wb);

    }

    /**
     * Loads the hot terms into the grid once, when the activity is created.
     */
    private void getHotSearch() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                proDialog.dismiss();
                try {
                    String data = new JSONObject((String) obj).getString("data");
                    // A literal "[]" in the data field means there are no hot terms. Otherwise the
                    // JSON string array is appended to hotList, not used to replace it.
                    if (!data.equals("[]")) {
                        ArrayList<String> list = new Gson().fromJson(data, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        hotList.addAll(list);
                        hotSearchAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(mContext, "暂无热门");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();
            }
        };
        // The response is handled as a JSON object string whose "data" field holds the payload.
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/search/hot", true, cursor, count, listener, errorListener);
    }

    /**
     * The search word is kept in the listener so it can be passed on to the result screen as
     * "keyword".
     */
    private void searchFromNet(final String searchword) {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                proDialog.dismiss();
                try {
                    String data = new JSONObject((String) obj).getString("data");
                    if (!data.equals("[]")) {
                        // Only the first element's "_type" is read, and the whole array is parsed
                        // as that type. For example, [{"_type":"Doctor",…}] opens
                        // SearchDoctorListActivity with the extra "doclist". A type other than
                        // "Hospital" or "Doctor" opens nothing and shows no toast.
                        String type = ((JSONObject) new JSONArray(data).get(0)).getString("_type");
                        if (type.equals("Hospital")) {
                            List<Hospital> hospitalList = new Gson().fromJson(data, new TypeToken<List<Hospital>>() {
                            }.getType());
                            Intent intent = new Intent(mContext, HospitalActivity.class);
                            // The cast relies on Gson creating an ArrayList for a List target
                            // type.
                            intent.putParcelableArrayListExtra("hosplist", (ArrayList<? extends Parcelable>) hospitalList);
                            intent.putExtra("keyword", searchword);
                            startActivity(intent);
                        } else if (type.equals("Doctor")) {
                            List<Doctor> doctlist = new Gson().fromJson(data, new TypeToken<List<Doctor>>() {
                            }.getType());
                            Intent intent = new Intent(mContext, SearchDoctorListActivity.class);
                            intent.putParcelableArrayListExtra("doclist", (ArrayList<? extends Parcelable>) doctlist);
                            intent.putExtra("keyword", searchword);
                            startActivity(intent);
                        }
                    } else {
                        // An empty result array keeps the user on this screen and shows a "not
                        // found" toast.
                        ToastUtils.show(mContext, "未搜到");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();
            }
        };
        try {
            // The word is URL-encoded as UTF-8 so characters such as Chinese text or spaces
            // survive in the query string. The encoding exception can only occur if UTF-8 is
            // unsupported, which standard Java platforms rule out.
            RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/search?q=" + URLEncoder.encode(searchword, "UTF-8"), true, cursor, count, listener, errorListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_search_cancle:
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            searchEditView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS
                    );
                    // The popup is dismissed before finishing, so it is not left attached to the
                    // closing activity's window.
                    popwindow.dismiss();
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the suggestion popup first and leaves the screen only when no popup is
        // showing, so dismissing suggestions takes one extra press.
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        } else {
            finish();
        }
    }
}
