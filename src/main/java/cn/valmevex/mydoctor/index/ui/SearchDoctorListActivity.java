/*
 * Shows a list of doctors handed over by the launching intent, and loads further pages of the same
 * keyword search each time the user pulls up from the end of the list. Paging uses two values:
 * cursor, which holds the id of the last doctor shown, and count, a fixed page size of 10. A
 * pull-up sets the cursor and calls searchFromNet. Its response appends any Doctor results to
 * doctlist and refreshes the adapter that renders that same list. Tapping a row opens the doctor
 * detail screen with the doctor's id, professional and a date.
 */
package cn.valmevex.mydoctor.index.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.orders.entity.Professional;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索医生的列表页
 */
public class SearchDoctorListActivity extends Activity {
	/**
	 * Set to pull only from the end, so only onPullUpToRefresh ever starts a load.
	 */
	private PullToRefreshListView pullToRefreshListView;
	private ListViewAdapter listviewAdapter;
	/**
	 * This initial list is replaced in initData by the intent's "doclist" extra. The adapter, the
	 * row click handler and the paging code all read whichever list this field holds at the time.
	 */
	private ArrayList<Doctor> doctlist = new ArrayList<Doctor>();
	private boolean isMore = false;
	private LinearLayout id_choice_linear, id_line;
	private Context mContext;
	private TextView title_top;
	private List<View> viewList = new ArrayList<View>();
	private Hospital hospital;
	/**
	 * Stays "" until a pull-up finds a non-empty list. It is then set to the id of the last loaded
	 * doctor, so the next request follows on from it.
	 */
	private String cursor = "";// 每次开始的位置
	/**
	 * Page size, passed as a string alongside the cursor on every search request.
	 */
	private String count = "10";
	private String searchWord = "";

	/**
	 * Created when the activity is constructed, so refreshComplete posts its work to the main
	 * thread's queue.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_list);
		mContext = this;
		id_choice_linear = (LinearLayout) findViewById(R.id.id_choice_linear);
		// The layout's choice row and divider line are hidden, because nothing on this screen
		// fills them.
		id_choice_linear.setVisibility(View.GONE);
		id_line = (LinearLayout) findViewById(R.id.id_line);
		id_line.setVisibility(View.GONE);
		title_top = (TextView) findViewById(R.id.id_include).findViewById(
				R.id.tvTop);
		title_top.setText("搜索医生");

		title_top.getPaint().setFakeBoldText(true);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrListview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ImageView backimge = (ImageView) findViewById(R.id.back_iv);
		backimge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Must run after pullToRefreshListView is assigned, because initData sets the adapter and
		// listeners on it.
		initData();
	}

	private void initData() {
		doctlist = (ArrayList<Doctor>) getIntent().getSerializableExtra(
				"doclist");
		searchWord = getIntent().getStringExtra("keyword");
		listviewAdapter = new ListViewAdapter();
		pullToRefreshListView.setAdapter(listviewAdapter);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 列表带有刷新头部，位置需减一
				Doctor doctor = doctlist.get(position - 1);
				Intent intent = new Intent(mContext,
						DoctorDetailActivity.class);
				Professional professional = doctor
						.getProfessional();
				doctor.getId();
				Bundle bundle = new Bundle();
				bundle.putString("isreview", "true");
				// A next date is parsed and reformatted, so a value that starts with a date and
				// has a trailing time keeps only the date; parse reads from the start and ignores
				// the rest. If parsing fails, no "date" extra is added. With no next date, today's
				// date is sent instead.
				if (doctor.getNextDate() != null) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date = sdf.parse(doctor.getNextDate());
						String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
						bundle.putString("date", dateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					String date = sDateFormat.format(new Date());
					bundle.putString("date", date);
				}
				bundle.putString("id", doctor.getId());
				// The professional travels as a Parcelable in the same bundle as the id and the
				// date.
				bundle.putParcelable("professional", professional);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Without a network, no request is made. The pull indicator is ended and
						// an error toast is shown.
						boolean netWorkAvailable = NetWorkDetectionUtils
								.checkNetworkAvailable(mContext);
						if (netWorkAvailable) {
							isMore = true;
							// On an empty list the cursor keeps its earlier value.
							if (doctlist.size() > 0) {
								cursor = String.valueOf(doctlist.get(
										doctlist.size() - 1).getId());
							}
							searchFromNet(searchWord);
						} else {
							// Posts the completion through the handler, so it runs after this
							// listener has returned rather than inside it.
							refreshComplete();
							ToastUtils.show(mContext, getResources()
									.getString(R.string.net_work_err));

						}
					}

				});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Requests the next page of the search; its doctors are appended to the list.
	 */
	private void searchFromNet(String searchword) {
		// The refresh indicator is ended before parsing, so it stops even if the body is not valid
		// JSON. Results are appended only when the first element's "_type" is "Doctor". An empty
		// array "[]" only shows a toast.
		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				pullToRefreshListView.onRefreshComplete();
				try {
					String data = new JSONObject((String) response).getString("data");
					if (!data.equals("[]")) {
						// Only the first element's type is checked; the whole array is then parsed
						// as Doctor objects.
						String type = ((JSONObject) new JSONArray(data).get(0)).getString("_type");
						if (type.equals("Doctor")) {
							List<Doctor> doctorList = new Gson().fromJson(data, new TypeToken<List<Doctor>>() {
							}.getType());
							doctlist.addAll(doctorList);
							listviewAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtils.show(mContext, "暂时没有了");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// On a failed request the list stays as it was; only the pull indicator is ended.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pullToRefreshListView.onRefreshComplete();
			}
		};
		try {
			// The keyword is URL-encoded as UTF-8, so "heart doctor" is sent as "heart+doctor".
			// The cursor and count go to RequestUtils as separate arguments.
			RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/search?q=" + URLEncoder.encode(searchword, "UTF-8"),
					true, cursor, count, listener, errorListener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void refreshComplete() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				pullToRefreshListView.onRefreshComplete();

			}
		});
	}

	/**
	 * Holds the child views looked up once per inflated row. It is stored as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout todoctor;
		RelativeLayout tohospital;
		ImageView doctimage;
		TextView doctname;
		TextView yeardoct;
		TextView shprosname;
		TextView gift;
		RatingBar mratingBar;
		TextView couentcount;
		TextView descprit;
		TextView hosptionname;
		TextView loctionspace, discount, payself;
		TextView departname;
	}

	/**
	 * Reads doctlist directly, so pages appended by searchFromNet appear after
	 * notifyDataSetChanged.
	 */
	private class ListViewAdapter extends BaseAdapter {
		/**
		 * Scratch values for the row being drawn. Each getView call overwrites them before use.
		 */
		private String path, pathname;
		private Doctor doctor;
		/**
		 * Placeholder drawable id. A row whose gender is neither "true" nor "false" gets
		 * head_women.
		 */
		private int defaultHeadRes = R.drawable.head_women;

		/**
		 * One cache serves every row. Its imagepath is set just before each network load.
		 */
		private SaveImage bitmapCache = new SaveImage();

		@Override
		public int getCount() {
			return doctlist.size();
		}

		@Override
		public Object getItem(int position) {
			return doctlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			final ViewHolder viewHolder;
			doctor = doctlist.get(position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(mContext, R.layout.item_recommend_tag, null);
				viewHolder.todoctor = (LinearLayout) view
						.findViewById(R.id.id_to_doctor);
				viewHolder.tohospital = (RelativeLayout) view
						.findViewById(R.id.id_to_hosp);
				viewHolder.doctimage = (ImageView) view
						.findViewById(R.id.user_avatar_iv);
				viewHolder.doctname = (TextView) view
						.findViewById(R.id.id_item_doct_name);
				viewHolder.yeardoct = (TextView) view
						.findViewById(R.id.id_year_doc);
				viewHolder.shprosname = (TextView) view
						.findViewById(R.id.id_shapres);
				viewHolder.couentcount = (TextView) view
						.findViewById(R.id.id_coumt_couont);
				viewHolder.mratingBar = (RatingBar) view
						.findViewById(R.id.id_doct_ratingBar);
				viewHolder.descprit = (TextView) view
						.findViewById(R.id.id_doc_spit);
				viewHolder.hosptionname = (TextView) view
						.findViewById(R.id.id_hosp_name);
				viewHolder.loctionspace = (TextView) view
						.findViewById(R.id.id_item_location);
				viewHolder.discount = (TextView) view
						.findViewById(R.id.id_discount);
				viewHolder.gift = (TextView) view.findViewById(R.id.id_gift);
				viewHolder.payself = (TextView) view
						.findViewById(R.id.id_payself);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The hospital part of the row is hidden for every doctor.
			viewHolder.tohospital.setVisibility(View.GONE);
			viewHolder.doctname.setText(doctor.getName());
			if (!TextUtils.isEmpty(doctor.getCareer())) {
				viewHolder.yeardoct.setText(doctor.getCareerDisplay());
			} else {
				viewHolder.yeardoct.setText("");
			}
			viewHolder.shprosname.setText(doctor.getProfessional().getName());
			viewHolder.couentcount.setText(doctor.getStarCount() + "条");
			viewHolder.mratingBar.setRating(Integer.valueOf(doctor
					.getTotalStar()));
			if (!TextUtils.isEmpty(doctor.getSpecial())) {
				String special = "擅长：" + doctor.getSpecial();
				SpannableStringBuilder style = new SpannableStringBuilder(
						special);
				// Characters 0 to 3 cover exactly the "擅长：" prefix, so only that label is tinted.
				style.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.special_color)), 0, 3,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.descprit.setText(style);
			} else {
				viewHolder.descprit.setText("");
			}

			// Reset for every row, because the field is shared across rows; otherwise one doctor's
			// placeholder would carry over to the next doctor with no gender.
			defaultHeadRes = R.drawable.head_women;
			if (doctor.getGender() != null) {
				if (doctor.getGender().equals("true")) {
					defaultHeadRes = R.drawable.head_men;
				} else if (doctor.getGender().equals("false")) {
					defaultHeadRes = R.drawable.head_women;
				}
			}
			// A recycled row may still have an image load running for its earlier doctor.
			// Cancelling it stops that image from landing on this row. The tag is then cleared, so
			// the local-file and cached paths leave nothing to cancel later.
			Object pending = viewHolder.doctimage.getTag();
			if (pending instanceof ImageLoader.ImageContainer) {
				((ImageLoader.ImageContainer) pending).cancelRequest();
			}
			viewHolder.doctimage.setTag(null);
			// A null or empty avatar goes straight to the gender placeholder.
			if (doctor.getAvatar() != null
					&& !TextUtils.isEmpty(doctor.getAvatar())) {
				pathname = doctor.getAvatar();
				try {
					// Object key: the last path segment without its extension, URL-encoded, always
					// saved as .jpg. For example, "a/b/photo.png" becomes "doctor/photo.jpg". An
					// avatar with no '.' after its last '/' keeps its whole last segment.
					int end = pathname.lastIndexOf(".") > pathname.lastIndexOf("/") ? pathname.lastIndexOf(".") : pathname.length();
					pathname = "doctor/"
							+ URLEncoder
									.encode(pathname.substring(
											pathname.lastIndexOf("/") + 1,
											end), "UTF-8")
							+ ".jpg";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The local file is looked up by the full avatar string, not by the encoded key
				// built above.
				path = FileUtils.path + doctor.getAvatar();
				File fi = new File(path);
				// Order of lookup: local file first, then the in-memory cache keyed by the URL,
				// then a network load.
				if (fi.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(fi.getPath());
					viewHolder.doctimage.setImageBitmap(bitmap);
				} else {
					String qiniuCDN = PrefUtils.getQiNiuCDN(mContext, "qiniu",
							"qiniu_key", "images-cdn.example");
					// The URL joins the stored host value with the "doctor/…jpg" key. The last
					// argument to getQiNiuCDN is the value used when nothing is stored.
					String url = "http://www." + qiniuCDN + "/" + pathname;
					if (bitmapCache.getBitmap(url) != null) {
						viewHolder.doctimage.setImageBitmap(bitmapCache
								.getBitmap(url));
					} else {
						// The directory part of the local path, including its trailing slash. For
						// example, ".../a/b/photo.png" gives ".../a/b/".
						String getname = path.substring(0,
								path.lastIndexOf("/") + 1);
						bitmapCache.imagepath = getname;
						// A new loader is built for each load, but every loader shares the app's
						// request queue and this adapter's cache.
						ImageLoader imageLoader = new ImageLoader(RequestUtils
								.getRequestQueue(mContext), bitmapCache);
						// The placeholder is shown while the image loads and also if the load
						// fails.
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(
								viewHolder.doctimage, defaultHeadRes, defaultHeadRes);
						// The returned container is kept as the view's tag, so a later getView on
						// this recycled row can cancel it.
						viewHolder.doctimage.setTag(imageLoader.get(url, listener));
					}
				}
			} else {
				viewHolder.doctimage.setImageResource(defaultHeadRes);
			}
			return view;
		}
	}

}
