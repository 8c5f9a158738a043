/*
 * Shows one commodity fetched by the id passed in the launch intent, with its image, price range,
 * welfare tags, selectable item grid and an HTML description, and lets the user start an order.
 * The activity looks up its views, sends the request, and once the response arrives binds every
 * section on the UI thread through bindCommodity. Choosing a grid item replaces the price range
 * with that item's prices. The apply button checks login and the selected item, then opens the
 * order screen for a result that closes this screen. The embedded WebView sends http and https
 * links to a separate browser screen and makes each image open through a JavaScript bridge.
 */
package cn.valmevex.mydoctor.activity.commodity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.order.AddOrderActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.activity.web2.ImageJsBridge;
import cn.valmevex.mydoctor.adapter.CommodityAdapter;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGCommodity;
import cn.valmevex.mydoctor.model.YGCommodityItems;
import cn.valmevex.mydoctor.model.YGWelfareClass;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.RoundImageHelper;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.view.widget.MyGridView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;
import com.valmevex.yuguolibrary.text.UrlHelper;

import java.util.HashMap;

public class CommodityDetailActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView largeImage;
	TextView nameView;
	TextView minPriceView;
	TextView minPriceDecimal;
	TextView priceSplit;
	TextView maxPriceView;
	TextView maxPriceDecimal;
	TextView originalPrice;
	LinearLayout welfareContainer;
	MyGridView itemGrid;
	TextView applyLaterButton;
	LinearLayout webContainer;
	WebView webView;

	CommodityAdapter adapter;

	YGCommodity commodity;
	/**
	 * Set after the first pre-draw pass has resized the large image, so later passes leave its
	 * size alone.
	 */
	private boolean layoutDone;
	/**
	 * True when the launch intent had the isWebViewKey flag; back navigation then reopens the main
	 * screen.
	 */
	private boolean fromWebView;
	@Override
	protected int getLayoutId() {
		return R.layout.a_commodity_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		navigationBar.applyDefaultStyle();
		navigationBar.setTitle(getString(R.string.nav_title_commodity_detail_title));
	}

	@Override
	protected void initData() {
		largeImage = (ImageView) findViewById(R.id.iv_commodity_large);
		nameView = (TextView) findViewById(R.id.tv_commodity_name);
		minPriceView = (TextView) findViewById(R.id.tv_min_yg_price);
		minPriceDecimal = (TextView) findViewById(R.id.tv_min_yg_price_decimal);
		priceSplit = (TextView) findViewById(R.id.tv_yg_price_split);
		maxPriceView = (TextView) findViewById(R.id.tv_max_yg_price);
		maxPriceDecimal = (TextView) findViewById(R.id.tv_max_yg_price_decimal);
		originalPrice = (TextView) findViewById(R.id.tv_price);
		welfareContainer = (LinearLayout) findViewById(R.id.ll_yh);
		itemGrid = (MyGridView) findViewById(R.id.gv_commodity_item);
		applyLaterButton = (TextView) findViewById(R.id.tv_apply_later);
		applyLaterButton.setOnClickListener(this);
		webContainer = (LinearLayout) findViewById(R.id.ll_commodity_wv_parent);
		webView = (WebView) findViewById(R.id.wv_commodity_desc);
		
		// The strike-through marks the original price as crossed out next to the discounted price.
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		originalPrice.getPaint().setAntiAlias(true);
		
		// Size is set in a pre-draw listener because the measured width is known only after
		// layout. For example, a width of 1080 gives a 1080 x 360 banner. Returning true lets the
		// current frame draw.
		largeImage.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (layoutDone)
							return true;
						int width = largeImage.getMeasuredWidth();
						int height = width / 3;
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) largeImage
								.getLayoutParams();
						params.width = width;
						params.height = height;
						largeImage.setLayoutParams(params);
						layoutDone = true;
						return true;
					}
				});
	}

	@Override
	protected void initListeners() {
		// The request is sent only when an intent exists and carries a non-empty id; otherwise
		// nothing is bound and the screen stays empty.
		Intent data = getIntent();
		if (data != null) {
			String id = data.getStringExtra("id");
			fromWebView = data.getBooleanExtra("isWebViewKey", false);

			if (!StringUtils2.isNullOrEmpty(id)) {
				new ApiRequest("/commodity/:id", id,
						new HttpResponseHandler<YGCommodity>() {
							@Override
							public void handleData(YGCommodity commodity) {
								CommodityDetailActivity.this.commodity = commodity;
								// The result is stored in the field first, then all view updates
								// are posted to the UI thread, because views may only be changed
								// there.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										bindCommodity();
									}
								});
							}
						});
			}
		}
	}

	/**
	 * Reused for both analytics events and cleared before each one, so every event carries exactly
	 * one key.
	 */
	private HashMap<String, String> eventParams = new HashMap<String,String>();
	protected void bindCommodity() {
		loadCurrentUser();
		if (commodity != null) {
			ImageLoader.INSTANCE.load(commodity.imgLarge, largeImage);
			nameView.setText(commodity.name);
			double minYGPrice = commodity.getMinYGPrice();
			double maxYGPrice = commodity.getMaxYGPrice();

			// A non-positive minimum hides the whole discounted price block. Equal minimum and
			// maximum hide only the max part and separator, so a single price shows. Otherwise a
			// range such as 80 - 120 is shown.
			if (minYGPrice <= 0) {
				minPriceView.setVisibility(View.GONE);
				minPriceDecimal.setVisibility(View.GONE);
				maxPriceView.setVisibility(View.GONE);
				maxPriceDecimal.setVisibility(View.GONE);
				priceSplit.setVisibility(View.GONE);
			} else {
				if (minYGPrice == maxYGPrice) {
					maxPriceView.setVisibility(View.GONE);
					maxPriceDecimal.setVisibility(View.GONE);
					priceSplit.setVisibility(View.GONE);
				} else {
					maxPriceView.setVisibility(View.VISIBLE);
					maxPriceDecimal.setVisibility(View.VISIBLE);
					priceSplit.setVisibility(View.VISIBLE);
					maxPriceView.setText(commodity.getMaxYGPriceInteger());
					maxPriceDecimal.setText(commodity.getMaxYGPriceDecimal());
				}
			}

			// The minimum text is set even when hidden above, so it is ready if updatePrice later
			// shows a chosen item.
			minPriceView.setText(commodity.getMinYGPriceInteger());
			minPriceDecimal.setText(commodity.getMinYGPriceDecimal());

			double minPrice = commodity.getMinPrice();
			double maxPrice = commodity.getMaxPrice();
			String minPriceFormat = commodity.getMinPriceFormat();
			//如果原价小于0则隐藏显示原价
			if (maxPrice < 0 || (minPrice == minYGPrice	&& maxPrice == maxYGPrice)) {
				originalPrice.setVisibility(View.GONE);
			} else {
				//如果最低价和最高价相等则只显示一个价格
				if (minPrice == maxPrice) {
					//如果最高价和最低价相等，显示一个原价即可
					originalPrice.setVisibility(View.VISIBLE);
					String priceString = String.format(context.getResources().getString(R.string.a_commodity_detail_price_select_item),minPriceFormat);
					originalPrice.setText(priceString);
				} else {
					originalPrice.setVisibility(View.VISIBLE);
					String maxPriceFormat = commodity.getMaxPriceFormat();
					String priceString = String.format(context.getResources().getString(R.string.a_commodity_detail_price),minPriceFormat,maxPriceFormat);
					originalPrice.setText(priceString);
				}
			}

			// Welfare tags are rebuilt from scratch. An empty or null list hides the container.
			if (commodity.yh != null && commodity.yh.size() > 0) {
				bindWelfares();
			} else {
				welfareContainer.setVisibility(View.GONE);
			}

			if (commodity.commodityItems != null
					&& commodity.commodityItems.size() > 0) {
				// This runs after the range is set and preselects the first item, so whenever
				// items exist the range is replaced at once by that item's prices.
				initItemGrid();
			}
			
			if(StringUtils2.isNullOrEmpty(commodity.commodityDesc)){
				webView.setVisibility(View.GONE);
			}else
				initWebView();

			if(commodity.shareStatus){
				setupShare();
			}
			
			// Both analytics SDKs get the same category-name plus commodity-name label. The event
			// is skipped when the commodity has no category.
			if(commodity.commodityCategory != null){
				String value = commodity.commodityCategory.name+"-"+commodity.name;
				eventParams.clear();
				eventParams.put("Plan_Detail_Count", value);
				MobclickAgent.onEvent(context, "Plan_Detail_Count", eventParams);
				StatService.onEvent(context, "Plan_Detail_Count", value);
			}
		}
	}

	protected void bindWelfares() {
		// Clearing first keeps repeated binds from stacking duplicate tags. Null entries yield no
		// view and are skipped.
		welfareContainer.removeAllViews();
		for (int welfareIndex = 0; welfareIndex < commodity.yh.size(); welfareIndex++) {
			View welfareView = this.createWelfareView(commodity.yh
					.get(welfareIndex));
			if (welfareView != null)
				welfareContainer.addView(welfareView);
		}
	}

	/**
	 * Returns null for a null entry. Otherwise it inflates a tag whose text is the welfare name
	 * and whose background is a rounded shape in the welfare color.
	 */
	protected View createWelfareView(YGWelfareClass yh) {
		View welfareView = null;
		if (yh != null) {
			welfareView = View.inflate(context,
					R.layout.inflate_commodity_yh, null);
			final ImageView bg = (ImageView) welfareView
					.findViewById(R.id.iv_commodity_yh_bg);
			TextView text = (TextView) welfareView
					.findViewById(R.id.tv_commodity_yh);
			int color = ColorUtils.toColorInt(yh.color);
			text.setText(yh.name);

			// The rounded bitmap arrives through a callback, which is why the background view is
			// final and captured. The radius is 10.
			RoundImageHelper.roundImage(bg, color, 10,
					new RoundImageHelper.BitmapCallback() {
						@Override
						public void onBitmapReady(Bitmap bitmap) {
							bg.setImageBitmap(bitmap);
						}
					});
		}

		return welfareView;
	}

	protected void initItemGrid() {
		// This is the only place the adapter is created, so goToAddOrder treats a null adapter as
		// "no items to choose from".
		adapter = new CommodityAdapter(context);
		adapter.setItems(commodity.commodityItems);
		itemGrid.setAdapter(adapter);
		final CommodityDetailActivity activity = this;
		itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view,
					int position, long id) {
				// The adapter is read from the clicked list and type-checked rather than using the
				// field, and out-of-range positions that give a null item are ignored.
				Adapter adapter = list.getAdapter();
				if (adapter instanceof CommodityAdapter) {
					CommodityAdapter ca = (CommodityAdapter) adapter;
					YGCommodityItems item = ca.itemAt(position);
					if (item != null) {
						ca.setSelectedItem(item);
						activity.updatePrice(item);
					}
				}
			}
		});

		if (adapter.getCount() > 0) {
			YGCommodityItems item = adapter.itemAt(0);
			adapter.setSelectedItem(item);

			updatePrice(item);
		}
	}

	protected void updatePrice(YGCommodityItems item) {
		// Item prices are divided by 100 before display. For example, ygPrice 12345 becomes
		// 123.45, then is split into an integer part prefixed with the full-width yuan sign and a
		// decimal part for the smaller view.
		double ygPrice = item.ygPrice / 100d;
		double mPrice = item.price / 100d;
		String minNumber = "\uffe5" + NumberFormatUtils.getIntegerPart(ygPrice);
		minPriceView.setText(minNumber); 
		minPriceDecimal.setText(NumberFormatUtils.getDecimalPart(ygPrice));
		// A selected item has one price, so the range separator and max views are hidden.
		priceSplit.setVisibility(View.GONE);
		maxPriceView.setVisibility(View.GONE);
		maxPriceDecimal.setVisibility(View.GONE);

		// The original price reuses the single-price format string, with integer and decimal parts
		// joined back into one string.
		String priceString = String.format(context.getResources().getString(R.string.a_commodity_detail_price_select_item),"\uffe5" + NumberFormatUtils.getIntegerPart(mPrice)+NumberFormatUtils.getDecimalPart(mPrice));
		originalPrice.setText(priceString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_apply_later:
			goToAddOrder();
			break;
		}
	}
	
	public void goToAddOrder(){
		// Without a logged-in user the login screen opens instead. With one, an order needs the
		// item grid to exist and an item to be selected, or a toast asks the user to choose.
		if (loadCurrentUser()) {
			if (adapter == null) {
				ToastUtils
						.showTextResource(
								context,
								R.string.a_commodity_detail_commodity_item_select_null);
			} else {
				YGCommodityItems item = adapter.getSelectedItem();
				if (item == null) {
					ToastUtils
							.showTextResource(
									context,
									R.string.a_commodity_detail_commodity_item_select_null);
				} else {
					if(commodity.commodityCategory != null){
						String value = commodity.commodityCategory.name+"-"+commodity.name;
						eventParams.clear();
						eventParams.put("Commit_Plan_Count", value);
						MobclickAgent.onEvent(context, "Commit_Plan_Count", eventParams);
						StatService.onEvent(context, "Commit_Plan_Count", value);
					}
					// Request code 10 is matched in onActivityResult, where a successful order
					// closes this screen.
					Intent data = new Intent(context, AddOrderActivity.class);
					data.putExtra("commodityName", commodity.name);
					data.putExtra("commodityItemName", item.name);
					data.putExtra("expires", commodity.expires);
					data.putExtra("argument", commodity.argument);
					data.putExtra("commodityItemId", item.id);
					startActivityForResult(data, 10);
				}
			}
		} else {
			navigateToLogin();
		}
	}

	//////////////////////////////////////////////////////////////////主页面加载详情
	public void initWebView() {
		// 设置WebView属性，能够执行Javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// Zoom is turned off entirely, with no pinch and no on-screen controls, so the description
		// stays at its laid-out size inside the scrolling page.
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		
		// 加载需要显示的网页
		loadHtml(commodity.commodityDesc);
		// web内容点击跳转策略
		webView.setWebViewClient(new PageViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		
		// The bridge name must match the window.imagelistner object called by the script in
		// injectImageListener.
		webView.addJavascriptInterface(new ImageJsBridge(CommodityDetailActivity.this), "imagelistner");
		
	}

	private void loadHtml(String htmlCode){
		// A null base URL loads the description as inline data, so relative links in it have
		// nothing to resolve against.
		webView.loadDataWithBaseURL(null, htmlCode, "text/html", "utf-8", null);
	}
	public void handleLink(String url) {
		// Only http and https links open the in-app browser. Links with any other scheme are
		// dropped, because shouldOverrideUrlLoading always reports them handled.
		Uri uri = Uri.parse(url);
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme.equals("http") || scheme.equals("https")) {
				openBrowser(url);
			}
		}
	}

	public void openBrowser(String url) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Keeps all navigation inside this screen's rules: the WebView never loads a clicked link
	 * itself, and each finished page gets the image click hooks.
	 */
	public class PageViewClient extends WebViewClient {
		final CommodityDetailActivity activity;

		public PageViewClient() {
			super();
			activity = CommodityDetailActivity.this;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			activity.handleLink(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hooks are injected only after the page finishes, because img elements must exist
			// before they can get onclick handlers.
			activity.injectImageListener();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书校验失败时不继续加载
			handler.cancel();
		}
	}

	
	private void setupShare() {
		// Shown only when the commodity allows sharing. Each click first checks that the device is
		// online before opening the share dialog.
		navigationBar.showShareButton();
		navigationBar.setShareClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (PermissionUtils.checkOnlineOrWarn()){
					ShareHelper.showShareDialog(context, 106, new ShareHelper.ShareContent() {
						@Override
						public String getTitle() {
							return commodity.shareTitle;
						}

						@Override
						public String getImageUrl() {
							return UrlHelper.completeUrl(commodity.shareImg);
						}

						@Override
						public String getImagePath() {
							return null;
						}

						@Override
						public String getShareUrl() {
							// The share link is the configured base URL with the commodity id
							// appended.
							return ApiUrls.commodityShareUrl + commodity.id;
						}

						@Override
						public String getText() {
							return commodity.shareContent;
						}

						@Override
						public void customizeShareParams(Platform platform, Platform.ShareParams params) {

						}
					});
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When opened from a web page, the main screen is started before this one finishes, so
		// back returns there instead of to the web page.
		if(fromWebView){
			Intent i = new Intent(CommodityDetailActivity.this,
					MainActivity.class);
			startActivity(i);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The WebView is resumed and paused with the activity so its scripts and timers do not run
		// while the screen is hidden.
		webView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from its container before being stopped, cleared and destroyed,
		// so no parent still holds a destroyed view.
		if (webView != null && webContainer != null) {
			webContainer.removeView(webView);
			webView.stopLoading();
			webView.removeAllViews();
			webView.clearCache(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only a successful result for the order request closes the screen. Cancelled or other
			// results leave it open.
			case 10:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	// 让详情中的每张图片点击时通过 imagelistner 打开
	private void injectImageListener(){
		 // The script gives each img element an onclick handler that passes the image's src to the
		 // bridge's openImage method.
		 webView.loadUrl("javascript:(function(){" +
                 "var objs = document.getElementsByTagName(\"img\");" +
                 "for(var i=0;i<objs.length;i++) " + 
                 " { " +
                 "    objs[i].onclick=function() " + 
                 "    {  " + 
                 "        window.imagelistner.openImage(this.src);  " + 
                 "    }  " + 
                 "}" +
                 "})()"); 
	}
	/**
	 * Installed as the chrome client; its progress callback only defers to the default behaviour.
	 */
	public class ProgressChromeClient extends WebChromeClient {
		final CommodityDetailActivity activity;

		public ProgressChromeClient() {
			super();
			activity = CommodityDetailActivity.this;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}
}
