/*
 * Shows a swipe-refresh list of shops for one category, fetched from "/shops" with the category id
 * from the fragment arguments as a request parameter. Only when the argument position is 0 does
 * the list get a header with an advertisement pager and a card application panel. The panels are
 * shown or hidden by asynchronous callbacks from the advertisement loader and a "/card" request.
 * The show and hide helpers check their views for null, because for any other position the header
 * views are never created. Each resume refreshes the card state and reloads the list.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.cell.YGCardApplyItemCell;
import cn.valmevex.mydoctor.cell.YGWelfareCell;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.listener.DataChangeListener;
import cn.valmevex.mydoctor.model.YGCard;
import cn.valmevex.mydoctor.model.YGCardApplyItem;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGShop;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import java.util.List;
import java.util.Random;

public class ValmeVexWelfareFragment extends SpecialListFragment<Entity> implements DataChangeListener{

	/**
	 * Read from the "position" argument and left at -1 when it is absent; only 0 enables the
	 * header, advertisements and card logic.
	 */
	private int categoryPosition;
	View belowAdvertiseView;
	AdvertiseViewPager advertiseViewPager;
	AdvertisePagerAdapter advertiseAdapter;
	private View advertiseView,cardApplyView;
	private TextView applyText;
	private Button applyButton;
	private YGCardApplyItemCell cardApplyCell;
	
    /**
     * Assigned from getActivity in onCreate and used later to build the header views.
     */
    Context context;

    /**
     * Lets the advertisement callback store the adapter it creates on first load on this fragment.
     */
    static AdvertisePagerAdapter setAdvertiseAdapter(ValmeVexWelfareFragment fragment, AdvertisePagerAdapter adapter){
        fragment.advertiseAdapter=adapter;
        return adapter;
    }

    public ValmeVexWelfareFragment(){
        super(R.layout.f_swipe_refrefresh_list,R.id.srl_lv_parent, R.id.lv_data, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	context=getActivity();
        super.onCreate(savedInstanceState);
        // Arguments must be present, or the next line throws; "id" becomes the category request
        // parameter.
        Bundle args = getArguments();  
        addParam("category", args.getString("id"));
        categoryPosition = args.getInt("position", -1);
        apiSource = new SpecialListFragment.ApiSource("/shops");
    }
    
    @Override
    protected void onPrepareList() {
    	super.onPrepareList();
    	addEmptyView();
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        // YGShop is the only registered type, so createCell ignores viewType and always builds a
        // YGWelfareCell with the "name" argument.
        viewTypes.addType(YGShop.class, R.layout.c_valmevex_welfare);
    }

    @Override
    protected ListViewCell createCell(Class viewType) {
        return new YGWelfareCell(getActivity(),getArguments().getString("name"));
    }

    @Override
    public void onDataLoaded(List<Entity> data) {
    }
    
    @Override
    public void onResume() {
		// Runs on every resume, so a login or logout made elsewhere is reflected when the user
		// returns; the list is reloaded before the superclass resumes.
		updateCardState();
        loadData(false);
        super.onResume();
    }
    
    private void updateCardState(){
		// Position 0 and logged in fetches the card; position 0 and logged out shows the apply
		// panel; any other position calls hideCardApply, which does nothing there because the cell
		// was never created.
		if(categoryPosition==0){
			if(isLoggedIn()){
				loadCardStatus();
			}else{
				showCardApply();
        }
			}else{
			hideCardApply();
		}
    }
    
    public void loadCardStatus() {
        // Login is checked again here, so a direct call falls back to the apply panel in the same
        // way as updateCardState.
        if (!isLoggedIn()) {
        	showCardApply();
        } else {
            RequestParams params = new RequestParams();
            new ApiRequest("/card", params, new HttpResponseHandler<YGCard>() {

                @Override
                public void handleData(YGCard response) {
                	// An existing card hides the apply panel; a null response shows it.
                	if(response!=null){
                		hideCardApply();
                    }else{
                    	showCardApply();
                    }
                }

                @Override
                public void showNoDataToast() {
                	// A no-data result is handled like having no card: the apply panel is shown.
                	showCardApply();
                }
            });
        }
    }
    
    @Override
    public View createHeaderView() {
		LinearLayout headerLayout=null;
		// Any other position returns null, so the list gets no header.
		if(categoryPosition==0){
			headerLayout=new LinearLayout(context);
			// Uses AbsListView layout params because the header is placed inside the list view.
			headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			
			advertiseView=inflater.inflate(R.layout.inflate_advertise_view, null);
			advertiseViewPager=(AdvertiseViewPager)advertiseView.findViewById(R.id.avp_advertise);
			advertiseViewPager.setSwipeRefreshLayout(swipeRefreshLayout);
			belowAdvertiseView=advertiseView.findViewById(R.id.v_below_advertise);
			
			// Started before the views are added; the callbacks only touch them later on the UI
			// thread.
			loadAdvertisements();
			headerLayout.addView(advertiseView);
			
			cardApplyView=View.inflate(context, R.layout.c_valmevex_card_apply, null);
			applyText=(TextView)cardApplyView.findViewById(R.id.tv_apply_yg_card);
			applyButton=(Button)cardApplyView.findViewById(R.id.btn_apply_yg_card);
			
				cardApplyCell=new YGCardApplyItemCell(context);
				YGCardApplyItem item=new YGCardApplyItem();
				// Bound to an empty item; the panel's content is then set by showCardApply or
				// hideCardApply.
				cardApplyCell.bind(item, cardApplyView);
			headerLayout.addView(cardApplyView);
		}
		return headerLayout;
	}
    
    /**
     * 加载广告接口
     */
    private void loadAdvertisements() {
    //11 为广告类型
    	// Both results are posted to the UI thread before any view is touched.
    	AdvertisementManager.loadAdvertisements(11,"",new AdvertisementManager.LoadCallback(){

			@Override
			public void onNoData() {
				//没有内容，广告位消失
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						advertiseViewPager.setVisibility(View.GONE);
						belowAdvertiseView.setVisibility(View.GONE);
						hideAdvertise();
					}
				});
			}

			@Override
			public void onDataLoaded(final List<YGAdvertisement> list) {
				// The adapter is built once and reused; only its list is replaced.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(advertiseAdapter==null){
							// The helper assigns the field, so the adapter is created only on the
							// first load.
							setAdvertiseAdapter(ValmeVexWelfareFragment.this, new AdvertisePagerAdapter(getActivity()));
						}
						advertiseAdapter.setAdvertisements(list);
						advertiseViewPager.setAdapter(advertiseAdapter);
						advertiseViewPager.setVisibility(View.VISIBLE);
						belowAdvertiseView.setVisibility(View.VISIBLE);
						// With a single advertisement the pager stays still; auto-scroll starts
						// only for two or more.
						if(list.size()>1){
							advertiseViewPager.startAutoScroll();
						}
						showAdvertise();
					}
				});
			}
		});
	}
    
    final void showAdvertise(){
		if(advertiseView!= null)advertiseView.setVisibility(View.VISIBLE);
	}
    final void hideAdvertise(){
		if(advertiseView!= null)advertiseView.setVisibility(View.GONE);
	}
    
    private void showCardApply(){
		// The cell exists only for position 0, which also guarantees that applyText and
		// applyButton were found.
		if(cardApplyCell!=null){
			if(cardApplyView!=null){
				cardApplyView.setVisibility(View.VISIBLE);
    		}
			showRandomApplyText();
			applyButton.setText(activity.getResources().getString(R.string.yg_card_apply_btn));
			cardApplyCell.setItem(null);
			cardApplyCell.setApplyVisible(true);
	}
		}
    
    /**
     * 申请卡的时候，随机取一条文案
     */
    private void showRandomApplyText(){
		String[] arrApplyText=activity.getResources().getStringArray(R.array.home_fragment_apply_card_texts);
		int len=arrApplyText.length;
		String[] arrSpecialText= activity.getResources().getStringArray(R.array.home_fragment_apply_card_special_text);
		// Gives an index in 0..len-1, for example len 4 and a draw of 2517 gives 2517 % 4 = 1; the
		// text array must not be empty, because nextInt(0) throws.
		int random=(new Random().nextInt(1000*len)%len);
		String text=arrApplyText[random];
		int start=-1,end=-1;
		// Special phrases pair with texts by index; texts past the end of the special array stay
		// plain.
		if(random<arrSpecialText.length){
			String special=arrSpecialText[random];
			start=text.indexOf(special);
			// For "Apply now for free" with special "free", start is 14 and end is 18; a phrase
			// that is missing or empty leaves end at -1.
			if(start>-1 && special.length()>0){
				end=start+special.length();
	}
		}
		if(start<0 || end<0){
			applyText.setText(text);
		}else{
			SpannableStringBuilder style = new SpannableStringBuilder(text); 
			// EXCLUSIVE_EXCLUSIVE keeps the colour to exactly the matched phrase.
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.home_apply_card_text_special)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			applyText.setText(style);
		}
	}
    
    private void hideCardApply(){
		if(cardApplyCell!=null){
			if(cardApplyView!=null){
				cardApplyView.setVisibility(View.GONE);
			}
			// Clears the item and hides the apply controls inside the cell, as well as the outer
			// view.
			cardApplyCell.setItem(null);
			cardApplyCell.setApplyVisible(false);
		}
    }
    
    private void addEmptyView(){
    	setEmptyView(View.inflate(getActivity(), R.layout.empty_view_yu_guo_welfare, null));
    }

	@Override
	public void onRefresh(boolean isPullRefresh) {
		// Only a pull gesture reloads; other refresh calls are ignored.
		if(isPullRefresh) reload();
		}
	
	@Override
	protected void refreshOnLogin() {
		// After login, position 0 reloads advertisements and card state only when online; the shop
		// list itself is not reloaded here.
		if(categoryPosition == 0 && PermissionUtils.isOnline()){
			loadAdvertisements();
			updateCardState();
	}
}
}
