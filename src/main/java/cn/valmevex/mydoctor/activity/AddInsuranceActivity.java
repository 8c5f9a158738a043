/*
 * Lets the user choose how a visit is paid: a plan from an insurance company list, one of their
 * own valid insurance items, a new group policy card, or cash. initListeners builds both list
 * adapters and then starts the loads: companies are read from local static data on a background
 * task, and valid items come through a paged request listener. Each choice records analytics,
 * writes the selection to InsurancePrefs and finishes the screen. Adding a plan posts it, stores
 * the returned item locally and offers to attach a photo through AddInsuranceCardActivity. An OK
 * result for request code 1 is passed on to this screen's caller.
 */
package cn.valmevex.mydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.InsuranceCompanyAdapter;
import cn.valmevex.mydoctor.adapter.InsuranceItemAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PagedRequest;
import cn.valmevex.mydoctor.framework.request.PostRequest;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.YGInsuranceCompany;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddInsuranceActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Filled in place by loadCompanies, which then calls notifyDataSetChanged on the adapter built
     * from this same list.
     */
    private ArrayList<YGInsuranceCompany> companies = new ArrayList<>();

    private ListView insureListView;
    private InsuranceCompanyAdapter companyAdapter;

    private Button paySelfButton;
    /**
     * One map is reused for every analytics event, and each sender clears it first so keys from an
     * earlier event are not sent again.
     */
    private HashMap<String, String> eventParams = new HashMap<>();


    private ListView itemListView;
    /**
     * Replaced in place by loadValidItems, which then notifies the item adapter that was given
     * this list.
     */
    private List<YGInsuranceItem> validItems = new ArrayList<>();
    private InsuranceItemAdapter itemAdapter;

    private RelativeLayout addLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.a_add_insurance;
    }

    @Override
    protected void initViews() {

        navigationBar.setTitle(getString(R.string.nav_title_select_insurance));
        navigationBar.showLeftArrow();
    }

    /**
     * Sets insureListView and itemListView, which initListeners uses without null checks, so this
     * has to run before it. The add layout and pay-self button both go to onClick.
     */
    @Override
    protected void initData() {

        insureListView = (ListView)findViewById(R.id.id_insure_listview);

        itemListView = (ListView)findViewById(R.id.lv_insurance_item);

        addLayout = (RelativeLayout)findViewById(R.id.add_fl);

        addLayout.setOnClickListener(this);

        paySelfButton = (Button)findViewById(R.id.btn_pay_self);
        paySelfButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

        // Picking a plan inside an expanded company row first asks for confirmation. Only choice 1
        // inserts the plan, and any other choice leaves everything unchanged.
        companyAdapter = new InsuranceCompanyAdapter(context, companies,new InsuranceCompanyAdapter.InsurancePlanListener() {
            @Override
            public void onPlanSelected(final YGInsuranceCompany company, final YGInsurancePlan plan) {

                DialogHelper.showWarmPromptWithCancelDialog(
                        context,
                        getResources().getString(R.string.insurance_add_confirm_dialog),
                        false, true, new DialogHelper.ChoiceListener() {
                            @Override
                            public void onChoice(int choice) {
                                // 确定加保险
                                if (choice == 1) {
                                    insertInsurancePlan(plan);
                                }
                            }
                        });
            }
        });

        insureListView.setAdapter(companyAdapter);
        final AddInsuranceActivity activity = this;
        // A tap on a company row only expands or collapses it. Plan selection comes through the
        // adapter's listener above.
        insureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击列表收起和展开
                activity.companyAdapter.toggleExpanded(position);
            }
        });

        // Called after companyAdapter exists, because onPostExecute treats a null adapter like
        // missing data and reloads static data instead of showing the list.
        loadCompanies();


        itemAdapter = new InsuranceItemAdapter(context,validItems);
        itemListView.setAdapter(itemAdapter);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the adapter rather than from validItems, and a null
                // item is ignored.
                YGInsuranceItem item = (YGInsuranceItem)parent.getAdapter().getItem(position);
                if (item != null) {
                    activity.selectInsuranceItem(item);
                }
            }
        });

        // Started after itemAdapter is set, since onSuccess calls notifyDataSetChanged on it
        // without a null check.
        loadValidItems();
    }

    /**
     * Stores the tapped item's id and name, marks both the type and the item-or-plan key with the
     * item constant, and closes without calling setResult.
     */
    private void selectInsuranceItem(YGInsuranceItem item) {

        eventParams.clear();
        eventParams.put("Pay_Way", "选择个人保险方案");
        MobclickAgent.onEvent(context, "Pay_Way", eventParams);
        StatService.onEvent(context,"Pay_Way","选择个人保险方案");

        InsurancePrefs.saveInsurance(context,item.id,item.name);
        InsurancePrefs.saveInsuranceType(context, "select_insurance_company_type_item");
        InsurancePrefs.saveInsuranceItemOrPlan(context, "select_insurance_company_type_item");
        finish();
    }

    /**
     * Only the pay-self type is written. Any id and name saved by an earlier selection stay in the
     * preferences.
     */
    private void payBySelf() {
        eventParams.clear();
        eventParams.put("Pay_Way", "我要用现金支付");
        MobclickAgent.onEvent(context, "Pay_Way", eventParams);
        StatService.onEvent(context,"Pay_Way","我要用现金支付");

        InsurancePrefs.saveInsuranceType(context, "select_insurance_company_type_pay_self");
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddInsuranceActivity");
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_add_insurance));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddInsuranceActivity");
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_add_insurance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_self:
                payBySelf();
                break;
            case R.id.add_fl:
                eventParams.clear();
                eventParams.put("Add_Group_Insure", "Add_Group_Insure");
                MobclickAgent.onEvent(context, "Insure_Mine", eventParams);
                StatService.onEvent(context, "Insure_Mine", "添加团单");

                // Opens the card screen with no extras. It uses request code 1, so an OK result
                // there also closes this screen with OK.
                Intent intent = new Intent(context, AddInsuranceCardActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * A null plan is ignored with no analytics. The event label joins id and name, so plan id 12
     * named "A" gives "12_A", and the body carries only the plan id under "plan".
     */
    private void insertInsurancePlan(final YGInsurancePlan plan) {

        if (plan != null) {

            // 用户统计
            eventParams.clear();
            eventParams.put("Add_Insurance_Count", plan.id+"_"+plan.name);
            MobclickAgent.onEventValue(context, "Add_Insurance_Count", eventParams, 1);
            StatService.onEvent(context, "Add_Insurance_Count", plan.id+"_"+plan.name);

            RequestParams params = new RequestParams();
            Map<String,Object> data = new HashMap<>();
            data.put("plan",plan.id);

            PostRequest request = new PostRequest("/app.myInsuranceItemInsert", params,data,new CustomHttpResponseListener<YGInsuranceItem>(){

                @Override
                public void onSuccess(final YGInsuranceItem item) {

                    // A null item on success leaves the screen open, with no dialog, no local save
                    // and no mission check.
                    if (item != null) {

                        StatService.onEvent(AddInsuranceActivity.this.context,"Add_insurance","添加保险");

                        // 存储从服务器获取的item 到本地
                        StaticDataLoader2.getInstance().saveInsuranceItem(item);
                        DialogHelper.showCustomDialog(
                                AddInsuranceActivity.this.context,
                                AddInsuranceActivity.this.context.getString(R.string.insure_dialog_attach_title), AddInsuranceActivity.this.context.getString(R.string.insure_dialog_attach_content),
                                AddInsuranceActivity.this.context.getString(R.string.do_it_later), AddInsuranceActivity.this.context.getString(R.string.insure_attach_photo),
                                false, false, new DialogHelper.ChoiceListener() {
                                    @Override
                                    public void onChoice(int choice) {
                                        // Choice 1 opens the card screen in edit mode with the new
                                        // item's id for a photo. Its result returns through
                                        // request code 1.
                                        if (choice == 1) {
                                            // 去拍照
                                            Intent intent = new Intent(AddInsuranceActivity.this.context, AddInsuranceCardActivity.class);
                                            intent.putExtra("type","EditInsurance");
                                            intent.putExtra("id",item.id);
                                            AddInsuranceActivity.this.startActivityForResult(intent, 1);
                                        }else{
                                            // 稍候再说
                                            InsurancePrefs.saveInsurance(
                                                    AddInsuranceActivity.this.context,item.id,item.name);
                                            InsurancePrefs.saveInsuranceType(AddInsuranceActivity.this.context, "select_insurance_company_type_item");
                                            InsurancePrefs.saveInsuranceItemOrPlan(AddInsuranceActivity.this.context, "select_insurance_company_type_item");

                                            AddInsuranceActivity.this.setResult(android.app.Activity.RESULT_OK);
                                            AddInsuranceActivity.this.finish();
                                        }
                                    }
                                });

                        //添加保险，检测任务是否达成
                        MissionUi.fetchMissionResult("add_card", true);

                    }
                }

                @Override
                public void onErrorResponse(HttpError error) {
                    // After the base handling, a failure toast is shown and the screen stays open
                    // so the user can pick again.
                    super.onErrorResponse(error);
                    ToastUtils.showText(AddInsuranceActivity.this.context,
                            AddInsuranceActivity.this.context.getResources().getString(R.string.insure_add_card_fail));
                }
            });

        }
    }

    private void loadCompanies(){

        final AddInsuranceActivity activity = this;
        // The read runs off the main thread, and onPostExecute applies the result on the main
        // thread where the adapter may be touched.
        AsyncTask<Void,Void,List<YGInsuranceCompany>> task =
                new AsyncTask<Void, Void, List<YGInsuranceCompany>>() {
            @Override
            protected List<YGInsuranceCompany> doInBackground(Void... params) {
                return StaticDataLoader2.getInstance().getAllInsuranceCompanies();
            }

            @Override
            protected void onPostExecute(List<YGInsuranceCompany> ygInsuranceCompanies) {
                // A null or empty list, or a missing list or adapter, starts a static-data reload.
                // This method does not run again by itself, so the list stays as it was until the
                // screen is reopened.
                if (ygInsuranceCompanies != null
                        && ygInsuranceCompanies.size() > 0
                        && activity.companies != null
                        && activity.companyAdapter != null) {
                    activity.companies.clear();
                    activity.companies.addAll(ygInsuranceCompanies);
                    activity.companyAdapter.notifyDataSetChanged();
                }else{
                    // 本地没有保险公司数据时重新加载
                    StaticDataLoader.getInstance().startLoadWithoutCityPartial(activity.context);
                }
            }
        };
        task.execute();
    }
    // 加载用户有效的保险条目
    private void loadValidItems(){
        RequestParams params = new RequestParams();
        final AddInsuranceActivity activity = this;
        // A null or empty response clears the list, so the view shows no items. Either way the
        // adapter is notified so the list matches validItems.
        PagedRequest request = new PagedRequest("/app.myValidInsuranceItem",params,new CustomHttpResponseListener<List<YGInsuranceItem>>(){
            @Override
            public void onSuccess(List<YGInsuranceItem> model) {
                // 有保险
                if (model != null && model.size() != 0) {
                    activity.validItems.clear();
                    activity.validItems.addAll(model);
                }else{
                    activity.validItems.clear();
                }
                activity.itemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 is acted on. Both startActivityForResult calls use
        // 1, so a finished card add or photo attach passes OK to this screen's caller and closes
        // it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
