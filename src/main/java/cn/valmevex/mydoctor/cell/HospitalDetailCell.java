/*
 * Binds one YGHospital to the hospital detail screen and wires up its taps. updateView first fills
 * the fixed fields straight from the entity, then runs a chain of section loaders. Departments and
 * insurance render from the entity at once, while card, images, articles, commodities and ads each
 * send their own request and fill their section when it answers. Tap handlers log analytics events
 * and open other activities. Submitting a rating posts it, then reloadHospital fetches the
 * hospital again, broadcasts it and calls updateView, so every section builder clears its
 * container before adding rows. hospitalEventParams is shared by several handlers, and each one
 * clears it before filling.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.CommentListActivity;
import cn.valmevex.mydoctor.activity.HospitalInsurancePlanListActivity;
import cn.valmevex.mydoctor.activity.InsureDetailActivity;
import cn.valmevex.mydoctor.activity.doctor.DoctorListActivity;
import cn.valmevex.mydoctor.activity.hospital.HosValmevexCardActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalIntroductionActivity;
import cn.valmevex.mydoctor.activity.news.ArticleListActivity;
import cn.valmevex.mydoctor.activity.user.BindPhoneNumberActivity;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.adapter.HospitalImageAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.EntityViewHolder;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGArticle;
import cn.valmevex.mydoctor.model.YGCard;
import cn.valmevex.mydoctor.model.YGComment;
import cn.valmevex.mydoctor.model.YGCommodity;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGHospitalImage;
import cn.valmevex.mydoctor.model.YGInsurancePlanHospital;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.LocationUtil;
import cn.valmevex.mydoctor.utils.PriceViewUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.analytics.ArticleApi;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.DistanceFormatter;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View holder for a single hospital; entity and context are inherited from EntityViewHolder and
 * are read by every method here.
 */
public class HospitalDetailCell extends EntityViewHolder<YGHospital> {

	/**
	 * Cached by initAdvertise so that the ad callback can show or hide these views later without
	 * looking them up again.
	 */
	private AdvertiseViewPager advertisePager;
	private View advertiseParent;
	private View adsDivider;
	private View belowAdvertiseView;

	/**
	 * Created lazily on the first ad response and reused on later reloads, so the pager keeps one
	 * adapter.
	 */
	private AdvertisePagerAdapter advertiseAdapter;
	protected HashMap<String, String> eventParams = new HashMap<>();
	/**
	 * Reused event map for several analytics calls; every user clears it first so keys from an
	 * earlier event are not sent with a later one.
	 */
	private HashMap<String, String> hospitalEventParams = new HashMap<>();
	/**
	 * Last result of the /card request; set to null when the server returns no data or an error.
	 */
	private YGCard card;
	private RecyclerView imageRecyclerView;
	/**
	 * Avatar size in pixels, resolved from dimensions on the first loadImage call and cached after
	 * that.
	 */
	private int imageWidth;
	private int imageHeight;

	public HospitalDetailCell(Context context) {
		super(context);
	}

	@Override
	public void updateView() {
		ImageView avatar = (ImageView) findView(R.id.iv_hospital_avatar);

		// The avatar shows the first image URL, or the bundled default drawable when the list is
		// null or empty.
		if (entity.images == null || entity.images.isEmpty()) {
			avatar.setImageResource(R.drawable.hospital_detail_default);
		} else {
			loadImage(entity.images.get(0), avatar);
		}

		setText2(R.id.tv_hospital_name, entity.name);

		PriceViewUtils.setPriceOrEmpty((TextView) findView(R.id.tv_hospital_fee),
				(TextView) findView(R.id.tv_hospital_fee_start), (TextView) findView(R.id.tv_hospital_fee_end),
				entity.ygPrice, entity.price);
		setNumberText(R.id.tv_hospital_doctor_count, entity.goodDoctorCount);
		// The feature text wins; only when it is empty does the plain description fill the feature
		// line and set the description label. If both are empty neither view is written here, so
		// they keep their layout text or what an earlier bind left.
		if (!StringUtils2.isNullOrEmpty(entity.featureDesc)) {
			setText2(R.id.tv_hospital_feature,
					String.format(context.getString(R.string.hospital_detail_feature), entity.featureDesc));
		} else if (!StringUtils2.isNullOrEmpty(entity.desc)) {
			setText2(R.id.tv_hospital_desc, context.getString(R.string.hospital_detail_simple_des));
			setText2(R.id.tv_hospital_feature,
					String.format(context.getString(R.string.hospital_detail_desc), entity.desc));
		}

		// Only non-empty sales are rendered; showSales makes the parent visible itself, and
		// nothing here hides it when the list is empty.
		if (entity.sales.size() > 0) {
			showSales();
		}

		// Header and container are toggled together; showDepartments returns early for the same
		// null or empty case.
		if (entity.departments == null || entity.departments.size() <= 0) {
			hideViewById(R.id.ll_hospital_department_parent);
			hideViewById(R.id.ll_hospital_department_top);
		} else {
			showViewById(R.id.ll_hospital_department_parent);
			showViewById(R.id.ll_hospital_department_top);
		}

		// A starCount of 0 still shows the count line, while loadComments needs a count above 0 to
		// show the comment list. For example, starCount 0 shows the count but hides the comments.
		if (entity.starCount >= 0) {
			showViewById(R.id.tv_hospital_comment_count);
			setText2(R.id.tv_hospital_comment_count,
					String.format(context.getString(R.string.hos_and_doc_detail_comment_count), entity.starCount));
		} else {
			hideViewById(R.id.tv_hospital_comment_count);
		}

		if (!StringUtils2.isNullOrEmpty(entity.address)) {
			showViewById(R.id.ll_hospital_address);
			setText2(R.id.tv_hospital_address, entity.address);
		} else {
			hideViewById(R.id.ll_hospital_address);
		}

		// A positive server distance is used as is; otherwise the distance is computed from the
		// stored device location.
		if (entity.distance > 0) {
			setText2(R.id.tv_hospital_distance, entity.getDistanceDisplay());
		} else {
			String latitude = LocationHelper.getLatitude(context);
			String longitude = LocationHelper.getLongitude(context);
			// Coordinates are stored as strings, so a parse failure is caught and the distance
			// view is left unchanged.
			if (!StringUtils2.isNullOrEmpty(latitude) && !StringUtils2.isNullOrEmpty(longitude)) {
				try {
					double dLatitude = Double.valueOf(latitude);
					double dLongitude = Double.valueOf(longitude);
					// A zero latitude or longitude counts as no location fix, and then no distance
					// is written.
					if (dLatitude != 0 && dLongitude != 0) {
						setText2(R.id.tv_hospital_distance,
								DistanceFormatter
										.formatDistance(LocationUtil.calculateDistance(dLatitude, dLongitude,
												entity.latitude, entity.longitude)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// A positive star value shows the numeric score and its label; otherwise only the no-score
		// placeholder is shown.
		if (entity.star > 0) {
			setFloatText(R.id.tv_hospital_score, entity.star);
			hideViewById(R.id.tv_hospital_score_none);
			showViewById(R.id.tv_hospital_score);
			showViewById(R.id.tv_hospital_score_name);
		} else {
			showViewById(R.id.tv_hospital_score_none);
			hideViewById(R.id.tv_hospital_score);
			hideViewById(R.id.tv_hospital_score_name);
		}

		showViewById(R.id.ll_hospital_comment);
		// These tags match the suffixes of onClickShow, onClickSale, onClickIntroduction and
		// onClickAddress below.
		bindClick(R.id.ll_hospital_comment_score, "show");
		bindClick(R.id.ll_hospital_sale_parent, "sale");
		bindClick(R.id.tv_hospital_desc, "introduction");
		bindClick(R.id.ll_hospital_address, "address");
		// The order of these calls does not fix the order in which sections appear, because the
		// request-based loaders fill in whenever their responses arrive.
		showDepartments();
		loadCommodities();
		showInsurance();
		loadComments();
		loadCard();
		initAdvertise();
		loadImages();
		loadNews();
	}

	/**
	 * Logs the tap to both analytics services, then opens the card activity with the sales
	 * serialized to JSON and the short hospital name. Guests are sent to login instead.
	 */
	public void onClickSale(View v) {
		hospitalEventParams.clear();
		hospitalEventParams.put("Prefer_Hospital", "Prefer_Hospital");
		MobclickAgent.onEvent(context, "Hospital_Detail", hospitalEventParams);
		StatService.onEvent(context, "Hospital_Detail", "点击优惠信息");

		if (isLoggedIn()) {
			Intent intent = new Intent(context, HosValmevexCardActivity.class);
			intent.putExtra("sales", JsonEntityMapper.listToJson(entity.sales));
			intent.putExtra("hosName", entity.tinyName);
			startIntent(intent);
		} else {
			startLogin();
		}
	}

	private void loadCard() {
		// A guest sends no request, so the apply prompt keeps its current visibility.
		if (isLoggedIn()) {// 登录之后，检查是否申请过了，如果申请过了就隐藏申请页面
			new ApiRequest("/card", new RequestParams(), new HttpResponseHandler<YGCard>() {
				@Override
				public void handleData(YGCard entity) {
					// The parameter named entity here is the card and hides the hospital field.
					// The apply prompt is hidden only when a card with a display number comes
					// back.
					card = entity;
					if (card != null && !StringUtils2.isNullOrEmpty(card.displayNumber)) {
						// 已经申请过
						hideViewById(R.id.tv_apply_yg_card);
					} else {
						showViewById(R.id.tv_apply_yg_card);
					}
				}

				@Override
				public void showNoDataToast() {
					// No data and a failed request both clear the card and show the apply prompt,
					// the same as having no card.
					card = null;
					showViewById(R.id.tv_apply_yg_card);
				}

				@Override
				public void onErrorResponse(HttpError error) {
					card = null;
					showViewById(R.id.tv_apply_yg_card);
				}
			});
		}
	}

	private void showDepartments() {
		if (entity.departments == null || entity.departments.isEmpty()) {
			return;
		}

		FlowLayout fl_department = (FlowLayout) findView(R.id.fl_department);
		// Clearing first stops the chips from doubling when updateView runs again after
		// reloadHospital.
		fl_department.removeAllViews();
		fl_department.setHorizontalSpacing(10);

		int size = entity.departments.size();
		for (int i = 0; i < size; i++) {
			View view = View.inflate(context, R.layout.item_hot_search, null);
			final YGDepartment department = entity.departments.get(i);
			TextView tvHotName = (TextView) view.findViewById(R.id.tv_hot_name);
			// Recommended departments get the highlighted background and all others the normal
			// one.
			if (department.recommend) {
				tvHotName.setBackgroundResource(R.drawable.a_hospital_detail_department_hot);
			} else {
				tvHotName.setBackgroundResource(R.drawable.a_hospital_detail_department_normal);
			}
			tvHotName.setTextColor(context.getResources().getColor(R.color.color_normal_6));
			// getDimension already returns pixels, so the size is passed in pixel units to avoid a
			// second scaling as SP.
			tvHotName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimension(R.dimen.text_size_normal_4));
			tvHotName.setText(department.name);
			tvHotName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// department is final inside each pass, so each chip opens the department it
					// was built for.
					openDepartment(department);
				}
			});
			fl_department.addView(view);
		}
	}

	private void loadImages() {
		// Each call sets a fresh adapter on the list, so images from an earlier bind are dropped.
		imageRecyclerView = (RecyclerView) findView(R.id.rv_hospital_images);
		imageRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		imageRecyclerView.setItemAnimator(new DefaultItemAnimator());
		final HospitalImageAdapter adapter = new HospitalImageAdapter();
		imageRecyclerView.setAdapter(adapter);
		new ApiRequest("/hospital/:id/images", entity.id, new HttpResponseHandler<ArrayList<YGHospitalImage>>() {
			@Override
			public void handleData(final ArrayList<YGHospitalImage> entities) {
				if (entities.isEmpty()) {
					// An empty response hides the strip and resets the adapter to an empty list.
					imageRecyclerView.setVisibility(View.GONE);
					adapter.setImages(new ArrayList<YGHospitalImage>());
				} else {
					imageRecyclerView.setVisibility(View.VISIBLE);
					adapter.setImages(entities);
					// urls and descs are built in the same order as entities, so a tapped position
					// picks the matching pair. For example, position 2 opens the third URL with
					// the third caption.
					final List<String> urls = new ArrayList<>();
					final List<String> descs = new ArrayList<>();

					int size = entities.size();
					for (int i = 0; i < size; i++) {
						urls.add(entities.get(i).url);
						descs.add(entities.get(i).desc);
					}

					adapter.setListener(new HospitalImageAdapter.ImageClickListener() {
						@Override
						public void onImageClick(int position) {
							DialogHelper.showBigImageListDialog(context, urls, descs, position);
						}
					});
				}
			}
		});
	}

	private void loadNews() {
		// The article section starts hidden and is shown only when the response holds at least one
		// article; a null response is treated as an empty list.
		final LinearLayout newsLayout = (LinearLayout) findView(R.id.news_ll);
		bindClick(R.id.ll_news, "news");
		hideViewById(R.id.ll_news);
		ArticleApi.getInstance().loadHospitalArticles(entity.id, 3, new HttpResponseHandler<List<YGArticle>>() {
			@Override
			public void handleData(List<YGArticle> data) {
				if (data == null) {
					data = new ArrayList<>();
				}
				newsLayout.removeAllViews();
				int size = data.size();
				if (size == 0) {
					hideViewById(R.id.ll_news);
				} else {
					showViewById(R.id.ll_news);
				}
				for (int i = 0; i < size; i++) {
					// Each article gets its own ArticleCell bound to a freshly inflated row.
					ArticleCell articleCell = new ArticleCell(context);
					View view = LayoutInflater.from(context).inflate(R.layout.c_news, null);
					articleCell.bindData(data.get(i), view);
					newsLayout.addView(view);
				}
			}
		});
	}

	/**
	 * Opens the full article list, using the hospital article URL that ArticleApi builds for this
	 * id.
	 */
	public void onClickNews(View v) {
		Intent intent = new Intent(context, ArticleListActivity.class);
		intent.putExtra("extra_url", ArticleApi.getInstance().hospitalArticlesUrl(entity.id));
		startIntent(intent);
	}

	private void openDepartment(final YGDepartment department) {
		// The same map feeds two events. The first carries two keys, then a third key is added, so
		// the second event carries all three. For example, hospital City and department Eye give
		// City_Eye.
		final HashMap<String, String> map = new HashMap<>();
		map.put("DepartmentName", department.name);
		map.put("HospitalName", entity.name);
		MobclickAgent.onEvent(context, "Section_Hospital", map);
		map.put("Hospital_District_Count", entity.name + "_" + department.name);
		MobclickAgent.onEventValue(context, "Hospital_District_Count", map, 1);
		StatService.onEvent(context, "Hospital_Detail", "科室点击次数");
		StatService.onEvent(context, "Hospital_District_Count", entity.name + "_" + department.name);
		// Sends both the ids and the whole hospital and department objects, and starts through the
		// context directly instead of startIntent.
		Intent intent = new Intent(context, DoctorListActivity.class);
		intent.putExtra("departmentID", department.getId());
		intent.putExtra("hospitalID", entity.id);
		intent.putExtra("title", department.name);
		intent.putExtra(DoctorListActivity.hospitalExtraKey, entity);
		intent.putExtra(DoctorListActivity.departmentExtraKey, department);
		context.startActivity(intent);
	}

	public void onClickShow(View v) {
		// Opens the comment list for this id, with a flag marking it as a hospital.
		Intent intent = new Intent(context, CommentListActivity.class);
		intent.putExtra("id", entity.id);
		intent.putExtra("isHospital", true);
		startIntent(intent);
	}

	/**
	 * Guards run in order: online check, entity present, logged in, then phone number bound. Only
	 * a user who passes all of them sees the rating dialog.
	 */
	public void onClickComment(View view) {
		if (!PermissionUtils.checkOnlineOrWarn()) {
			return;
		}

		if (entity == null) {
			return;
		}
		// The dialog photo is the first hospital image, or an empty string when there are none.
		String photoUrl = "";
		if (entity.images != null && entity.images.size() > 0) {
			photoUrl = entity.images.get(0);
		}
		if (!isLoggedIn()) {
			startLogin();
			return;
		}
		if (hasPhoneNumber()) {
			showRatingDialog(false, photoUrl, new DialogHelper.CommentListener() {

				@Override
				public void onCommentSubmitted(float score, String phoneNumber, String comment) {
					// The score is truncated to an int, so 4.5 is sent as 4.
					submitComment((int) score, phoneNumber, comment);
				}

				@Override
				public void setInputView(View contentView) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard using the dialog content view's window token.
					imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
				}
			});
		} else {
			promptBindPhone();
		}
	}

	public void onClickIntroduction(View view) {
		Intent intent = new Intent(context, HospitalIntroductionActivity.class);
		// Passes the whole hospital as an extra, which compiles only because YGHospital is
		// Serializable or Parcelable.
		intent.putExtra("extra_hospital", entity);
		context.startActivity(intent);
	}

	/**
	 * Logs the tap, then opens the map. From API 23, where location needs a runtime permission,
	 * the request goes through the host activity instead.
	 */
	public void onClickAddress(View view) {
		eventParams.clear();
		eventParams.put("location_Hospital", "location_Hospital");
		MobclickAgent.onEvent(context, "Hospital_Detail", eventParams);
		StatService.onEvent(context, "Hospital_Detail", "点击位置信息");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			openLocationPermission();
		} else {
			LocationUtil.openAddressLocation(context, entity.name, entity.address, entity.latitude, entity.longitude);
		}
	}

	private void openLocationPermission() {
		// When the context is not a HospitalDetailActivity on API 23 or later, the tap does
		// nothing beyond the analytics events.
		if (context instanceof HospitalDetailActivity) {
			((HospitalDetailActivity) context).requestLocation(true);
		}

	}

	/**
	 * Builds request params holding only the hospital id; showInsurance uses this.
	 */
	protected RequestParams newHospitalParams() {
		RequestParams params = new RequestParams();
		params.put("hospital", entity.id);
		return params;
	}

	/**
	 * Logs the review, then posts the score. Phone number and comment text are added only when
	 * they are non-empty.
	 */
	protected void submitComment(int score, String phoneNumber, String comment) {
		hospitalEventParams.clear();
		hospitalEventParams.put("HospitalID", entity.getId());
		hospitalEventParams.put("name", entity.name);
		MobclickAgent.onEvent(context, "Review_Hospital", hospitalEventParams);
		StatService.onEvent(context, "Hospital_Detail", "点评");
		RequestParams params = new RequestParams();
		params.put("hospital", entity.id);
		params.put("hospitalStar", score);
		if (!StringUtils2.isNullOrEmpty(phoneNumber)) {
			params.put("phoneNumber", phoneNumber);
		}
		if (!StringUtils2.isNullOrEmpty(comment)) {
			params.put("hospitalDesc", comment);
		}

		postData("/comments", params, params.newHandler(), new HttpResponseHandler() {
			@Override
			public void handleData(Object response) {
				ToastUtils.showSuccessToast(context,
						context.getResources().getString(R.string.hos_and_doc_detail_score_success));
				// After a successful post the toast is shown, and the hospital is fetched again so
				// the new score and comments appear.
				reloadHospital();
			}
		});
	}

	/**
	 * Notifies any action listener before the request starts, then refetches the hospital.
	 */
	public void reloadHospital() {
		if (actionListener != null) {
			actionListener.onAction();
		}
		final HospitalDetailCell cell = this;
		new ApiRequest("/hospitals/:id", entity.id,
				new HttpResponseHandler<YGHospital>() {
					@Override
					public void handleData(YGHospital entity) {
						// The handler parameter hides the field, so the new hospital is stored
						// through cell.entity.
						cell.entity = entity;

						Intent intent = new Intent();
						intent.setAction("data_refresh_action");
						// Broadcasts the refreshed hospital as JSON so other screens can update.
						// The entity key falls back to Hospital when _type is empty.
						if (!StringUtils2.isNullOrEmpty(cell.entity._type)) {
							intent.putExtra("intent_entity_key", cell.entity._type);
						} else {
							intent.putExtra("intent_entity_key", "Hospital");
						}
						intent.putExtra("intent_json_key", new Gson().toJson(cell.entity));
						context.sendBroadcast(intent);

						// Re-running updateView also starts every loader request again.
						cell.updateView();
					}
				});
	}

	protected void showSales() {
		// Each sale becomes a chip whose outline and text use the sale's own parsed colour.
		LinearLayout ll_hospital_sale = (LinearLayout) findView(R.id.ll_hospital_sale);
		ll_hospital_sale.removeAllViews();
		for (int i = 0; i < entity.sales.size(); i++) {
			YGSale sale = entity.sales.get(i);
			LinearLayout ll_sale = (LinearLayout) View.inflate(context, R.layout.inflate_hospital_detail_sale, null);
			TextView tv_sale_name = (TextView) ll_sale.findViewById(R.id.tv_sale_name);
			TextView tv_sale_title = (TextView) ll_sale.findViewById(R.id.tv_sale_title);
			int color = ColorUtils.parseColor(sale.colorHEX);
			// mutate gives this chip its own drawable, so changing the stroke and fill does not
			// recolour other views that share the background.
			GradientDrawable gradientDrawable = (GradientDrawable) tv_sale_name.getBackground().mutate();
			gradientDrawable.setStroke((int) context.getResources().getDimension(R.dimen.normal_width_1), color);
			// A fill of 0 is fully transparent, so only the coloured outline shows.
			gradientDrawable.setColor(0);
			tv_sale_name.setTextColor(color);
			tv_sale_name.setText(sale.name);
			tv_sale_title.setText(sale.title);
			ll_hospital_sale.addView(ll_sale);
		}
		showViewById(R.id.ll_hospital_sale_parent);
	}

	public void onClickCommodity(View view) {
	}

	public void loadCommodities() {

		// The commodity section is shown only for a non-empty response; nothing here hides it when
		// the list is empty.
		final LinearLayout commoditiesLayout = (LinearLayout) findView(R.id.ll_commodities);

		RequestParams params = new RequestParams();
		params.put("hospitalId", entity.id);
		NameCount nameCount = new NameCount(null, 3);
		new ApiRequest("/commodity", params, nameCount,
				new HttpResponseHandler<List<YGCommodity>>() {
					@Override
					public void handleData(List<YGCommodity> entities) {
						commoditiesLayout.removeAllViews();
						if (!entities.isEmpty()) {
							showViewById(R.id.ll_hospital_commodity_parent);
						}
						LayoutInflater inflater = LayoutInflater.from(context);
						for (YGCommodity commodity : entities) {
							View commodityView = inflater.inflate(R.layout.c_hospital_commodity, null);
							CommodityListCell cell = new CommodityListCell(context);
							cell.bindData(commodity, commodityView);
							commoditiesLayout.addView(commodityView);
						}
					}
				});
	}

	public void showInsurance() {
		// cell lets the click listener reach this holder's fields and startIntent.
		final HospitalDetailCell cell = this;

		if (entity.insurancePlans == null || entity.insurancePlans.size() <= 0) {
			hideViewById(R.id.ll_hospital_insurance_parent);
		} else {
			// The plan count text and section appear only when the entity carries at least one
			// plan.
			setText2(R.id.tv_hospital_insurance_plan, entity.getInsurancePlanCountStr(context));
			showViewById(R.id.ll_hospital_insurance_parent);
			final RequestParams params = newHospitalParams();
			((LinearLayout) findView(R.id.ll_hospital_insurance)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HospitalInsurancePlanListActivity.class);
					cell.hospitalEventParams.clear();
					cell.hospitalEventParams.put("HospitalID", entity.id);
					cell.hospitalEventParams.put("name", entity.name);
					MobclickAgent.onEvent(context, "Click_More_Insurance_Hospital",
							cell.hospitalEventParams);
					StatService.onEvent(context, "Hospital_Detail", "点击保险更多");
					// The target activity reads a static pendingId, which is set to this
					// hospital's id just before launch.
					HospitalInsurancePlanListActivity.pendingId = entity.id;
					if (StringUtils2.isNullOrEmpty(HospitalInsurancePlanListActivity.pendingId)) {
						intent.putExtra("id", entity.id);
					}
					startIntent(intent);
				}
			});

			if (entity.insurancePlans == null || entity.insurancePlans.size() <= 0) {
				new ApiRequest("/insurancePlans", params,
						new HttpResponseHandler<List<YGInsurancePlanHospital>>() {
							@Override
							public void handleData(List<YGInsurancePlanHospital> entities) {
								showInsurancePlans(entities);
							}
						});
			} else {
				showInsurancePlans(entity.insurancePlans);
			}
		}
	}

	private void showInsurancePlans(List<YGInsurancePlanHospital> entities) {
		// At most three plans are shown, and the last row shown has no divider. For example, five
		// plans give rows 0 to 2, with row 2's divider hidden.
		int size = entities.size();
		if (size > 3) {
			size = 3;
		}
		LinearLayout ll_insurance_plans = (LinearLayout) findView(R.id.ll_insurance_plans);
		ll_insurance_plans.removeAllViews();
		for (int i = 0; i < size; i++) {
			final YGInsurancePlanHospital insurancePlan = entities.get(i);
			View insurancePlanCellView = View.inflate(context, R.layout.c_hospital_insurance_plan, null);
			HospitalInsurancePlanCell hospitalInsurancePlanCell = new HospitalInsurancePlanCell(context);
			hospitalInsurancePlanCell.bind(insurancePlan, insurancePlanCellView, i);
			View v_divider_line = insurancePlanCellView.findViewById(R.id.v_divider_line);
			if (i == size - 1) {
				v_divider_line.setVisibility(View.GONE);
			}

			insurancePlanCellView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hospitalEventParams.clear();
					// A plan without insurance details still logs the event, only without the id
					// and name keys.
					if (insurancePlan.insurance != null) {
						hospitalEventParams.put("InsurancePlanID", insurancePlan.insurance.id);
						hospitalEventParams.put("name", insurancePlan.insurance.name);
					}
					MobclickAgent.onEvent(context, "Click_Insurance_Hospital",
							hospitalEventParams);
					StatService.onEvent(context, "Hospital_Detail", "点击保险方案");

					Intent intent = new Intent(context, InsureDetailActivity.class);
					// The detail screen gets insuranceId, not the plan-hospital link's own data.
					intent.putExtra("id", insurancePlan.insuranceId);
					context.startActivity(intent);
				}
			});
			ll_insurance_plans.addView(insurancePlanCellView);
		}
	}

	private void loadComments() {
		// Comments show only when starCount is positive. Comments embedded in the entity are used
		// first; otherwise they are fetched from the hospital comments path.
		if (entity.starCount > 0) {
			showViewById(R.id.ll_comments);
			if (entity.comments != null && entity.comments.size() > 0) {
				showComments(entity.comments);
			} else {
				RequestParams params = new RequestParams();
				new ApiRequest("/hospitals/" + entity.id + "/comments", params,
						new HttpResponseHandler<List<YGComment>>() {
							@Override
							public void handleData(List<YGComment> entities) {
								showComments(entities);
							}
						});
			}
		} else {
			hideViewById(R.id.ll_comments);
		}
	}

	private void showComments(List<YGComment> entities) {
		// At most the first three comments are rendered, each through its own CommentCell.
		int size = entities.size();
		if (size > 3) {
			size = 3;
		}

		LinearLayout ll_comments = (LinearLayout) findView(R.id.ll_comments);
		ll_comments.removeAllViews();
		for (int i = 0; i < size; i++) {
			YGComment comment = entities.get(i);
			View commentCellView = View.inflate(context, R.layout.c_comment, null);
			CommentCell commentCell = new CommentCell(context, true);
			commentCell.bind(comment, commentCellView, i);
			ll_comments.addView(commentCellView);
		}
	}

	/**
	 * Reads the current user from the application. It is called only after onClickComment has
	 * checked isLoggedIn.
	 */
	private boolean hasPhoneNumber() {
		return !StringUtils2.isNullOrEmpty(ValmevexApplication.getInstance().getCurrentUser().phoneNumber);
	}

	private void promptBindPhone() {
		final HospitalDetailCell cell = this;
		DialogHelper.showCommonDialog(cell.context, null,
				cell.context.getResources().getString(R.string.schedule_comment_bind_phone_dialog), true,
				new DialogHelper.ActionListener() {
					@Override
					public void onAction(int actionIndex) {
						// Only action index 1 opens phone binding, flagged as not a card
						// application; every other index closes without action.
						if (actionIndex == 1) {
							Intent intent = new Intent(cell.context, BindPhoneNumberActivity.class);
							intent.putExtra("isApplyCard", false);
							cell.startIntent(intent);
						}
					}
				});
	}

	private void loadImage(String imageUrl, ImageView view) {
		// Both sizes are resolved only once, and a non-positive cached value triggers the lookup
		// again.
		if (imageWidth <= 0) {
			imageWidth = (int) context.getResources().getDimension(R.dimen.normal_width_100);
		}
		if (imageHeight <= 0) {
			imageHeight = (int) context.getResources().getDimension(R.dimen.normal_width_70);
		}
		ImageLoader.INSTANCE.displayImage(imageUrl, view, R.drawable.hospital_detail_default, 3, imageWidth,
				imageHeight, 1);
	}

	public View initAdvertise() {
		// Looks the four ad views up again on every call and fixes the pager's aspect at 25 to 4
		// before loading.
		adsDivider = findView(R.id.v_ads_divider);
		advertiseParent = findView(R.id.rl_advertise_parent);
		advertisePager = (AdvertiseViewPager) findView(R.id.avp_advertise);
		belowAdvertiseView = findView(R.id.v_below_advertise);
		advertisePager.setRatio(25, 4);
		loadAdvertises();
		return advertiseParent;
	}

	private void loadAdvertises() {
		AdvertisementManager.loadAdvertisements(15, entity.id,
				new AdvertisementManager.LoadCallback() {
					@Override
					public void onDataLoaded(List<YGAdvertisement> ads) {
						// The adapter is reused when it exists. New ads replace the old ones, and
						// all four ad views become visible.
						if (advertiseAdapter == null) {
							advertiseAdapter = new AdvertisePagerAdapter(context);
						}
						advertiseAdapter.setAdvertisements(ads);
						advertisePager.setAdapter(advertiseAdapter);
						advertiseParent.setVisibility(View.VISIBLE);
						advertisePager.setVisibility(View.VISIBLE);
						belowAdvertiseView.setVisibility(View.VISIBLE);
						adsDivider.setVisibility(View.VISIBLE);

						// Auto scroll starts only when there is more than one ad to page through.
						if (ads.size() > 1) {
							advertisePager.startAutoScroll();
						}
					}

					@Override
					public void onNoData() {
						// With no ads, the divider, container, pager and spacer are all hidden so
						// no empty gap is left.
						adsDivider.setVisibility(View.GONE);
						advertiseParent.setVisibility(View.GONE);
						advertisePager.setVisibility(View.GONE);
						belowAdvertiseView.setVisibility(View.GONE);
					}
				});
	}
}
