/*
 * Shows an appointment form where the user picks a department, a hospital, a date in the current
 * or next month and a payment method, then opens the doctor list with those choices as intent
 * extras. Departments are loaded from the local database once the view is set up. Choosing a
 * department queries relation rows whose master is that department, and their slave values become
 * the ids of the hospitals to load, so the hospital spinner is refilled on each department change.
 * Each query runs in an AsyncTask that fills a list shared with a spinner adapter and then
 * notifies it on the main thread. The payment choice comes back through onActivityResult, which
 * clears any earlier insurance ids.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorListActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.base.utils.DbHelper;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.insurances.entity.MyInsuranceItem;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.orders.adapter.OrderAdapter;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.orders.entity.Insurances;
import cn.valmevex.mydoctor.orders.entity.Plans;
import cn.valmevex.mydoctor.orders.entity.Relations;
import cn.valmevex.mydoctor.view.PopMenu;
import cn.valmevex.mydoctor.view.time.ArrayWheelAdapter;
import cn.valmevex.mydoctor.view.time.WheelView;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 预约界面
 *
 */
public class OrderFragment extends Fragment implements AdapterView.OnItemSelectedListener,View.OnClickListener{
	
	private View rootView;
	private Spinner departmentSpinner;
	private Spinner hospitalSpinner;
	private  TextView timeTextView;
	private RelativeLayout timeLayout;
	private RelativeLayout payLayout;
	private Button orderSubmmit;
	/**
	 * Month numbers 1 to 12 as strings for months with 31 days (big_months) and 30 days
	 * (little_months); they are set in initData and must exist before addMonthDays runs.
	 */
	private List<String> big_months;
	private List<String> little_months;
	/**
	 * Selectable dates as unpadded "year-month-day" strings; the wheel in the time dialog shows
	 * them in this order, so a wheel index is an index into this list.
	 */
	private List<String> timelist = new ArrayList<String>();

	private TextView payTextView;
	private TextView titleTextView;
	/**科室列表*/
	private ArrayList<Department> departmentList = new ArrayList<Department>();
	/**医院列表*/
	private ArrayList<Hospital> hospitalList = new ArrayList<Hospital>();
	/**科室与医院*/
	private ArrayList<Relations> relationsList = new ArrayList<Relations>();
	/**科室适配器*/
	private OrderAdapter departOrderAdapter;
	/**医院适配器*/
	private OrderAdapter hospitalOrderAdapter;

	private Context mContext;
	private MyInsuranceItem myInsuranceItem;
	private Insurances company;
	private Plans plan;
	private String companyId="";
	private String planId="";
	/**
	 * The defaults of payType and discount match the initial label "现金 全含", which is cash with
	 * discount 0.
	 */
	private String payType = "cash";
	private int discount = 0;
	private static final int REQUEST_PAY_WAY = 1;
	private String orderTime = "";
	private PopMenu popMenu;
	/**
	 * page is never changed here, so every query uses offset 0 and reads at most PAGE_SIZE rows.
	 */
	private int page = 0; 
	private int PAGE_SIZE = 100; 
	private String insuranceItemId = "";
	private String departmentId = "";
	/**
	 * Stays empty when the "全部医院" entry is chosen or when the department has no hospitals.
	 */
	private String hospitalId = "";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.activity_order_fragment, container,false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleTextView = (TextView) rootView.findViewById(R.id.tvTop);
		departmentSpinner = (Spinner) rootView.findViewById(R.id.id_department);
		hospitalSpinner = (Spinner) rootView.findViewById(R.id.id_hospital);

		timeLayout = (RelativeLayout) rootView.findViewById(R.id.id_layout_time);
		payLayout = (RelativeLayout) rootView.findViewById(R.id.id_layout_pay);
		orderSubmmit = (Button) rootView.findViewById(R.id.id_order_commit);
		timeTextView = (TextView) rootView.findViewById(R.id.id_time);
		payTextView = (TextView) rootView.findViewById(R.id.id_pay);

		timeLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		orderSubmmit.setOnClickListener(this);
		departmentSpinner.setOnItemSelectedListener(this);
		hospitalSpinner.setOnItemSelectedListener(this);
		// initData needs the views found above, since it writes the title, date and payment
		// labels.
		initData();
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
	}


	/**
	 * 初始化数据
	 */
	private void initData() {

		titleTextView.setText("预约医生");
		titleTextView.getPaint().setFakeBoldText(true);

		String times = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
		timeTextView.setText(times);
		orderTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		payTextView.setText("现金 全含");

		// The query is asynchronous, but its onPostExecute runs on the main thread after this
		// method returns, so the adapters created below already exist when the departments arrive.
		getDataFromDatabase(getBuilder());

		departOrderAdapter = new OrderAdapter(mContext,departmentList,"dep");
		departmentSpinner.setAdapter(departOrderAdapter);
		departmentSpinner.setSelection(0);
		hospitalOrderAdapter = new OrderAdapter(mContext, hospitalList, "hos");
		hospitalSpinner.setAdapter(hospitalOrderAdapter);
		hospitalSpinner.setSelection(hospitalList.size(),true);

		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		big_months = Arrays.asList(months_big);
		little_months = Arrays.asList(months_little);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);// 但是这里需要注意的是 1月 表示的是 0
		int day = calendar.get(Calendar.DATE);

		timelist.clear();
		// Calendar months start at 0, so month + 1 is the current month numbered 1 to 12. Pass i =
		// 1 adds the current month from today, and pass i = 2 adds the next month from day 1.
		// Example: month index 11 and day 20 give month 12 with days 20 to 31, then 13, which
		// wraps to month 1 of the next year with days 1 to 31.
		for (int i = 1; i < 3; i++) {
			int targetYear = year;
			int targetMonth = month + i;
			// 跨年时月份从1月重新开始
			if (targetMonth > 12) {
				targetMonth -= 12;
				targetYear++;
			}
			if (i > 1) {
				addMonthDays(targetYear, targetMonth, 1);
			} else {
				addMonthDays(targetYear, targetMonth, day);
			}
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.id_department:
			// Selecting a department starts the relation query, which in turn reloads the hospital
			// spinner.
			departmentId = ((Department) departOrderAdapter.getItem(position)).getId();
			getRelationFromDatabase(getRelationBuilder(departmentId));
			break;
		case R.id.id_hospital:
			// The "全部医院" entry has an empty id, so choosing it sends an empty hospitalID.
			hospitalId = ((Hospital) hospitalOrderAdapter.getItem(position)).getId();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_layout_time:
		{
			AlertDialog dialog = new AlertDialog.Builder(mContext).create();
			dialog.setTitle("选择时间");
			final WheelView catalogWheel = new WheelView(mContext);
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The chosen string is unpadded, such as a single-digit month. Parsing with
					// "yyyy-MM-dd" still accepts it, because numeric fields take fewer digits when
					// parsing. orderTime then keeps the unpadded form, unlike the padded default
					// set in initData.
					String time = timelist.get(catalogWheel.getCurrentItem());
					Date date;
					try {
						date = (new SimpleDateFormat("yyyy-MM-dd")).parse(time);
						String dateText = (new SimpleDateFormat("yyyy年MM月dd日")).format(date);
						timeTextView.setText(dateText);
						orderTime = time;
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
			});
			dialog.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			catalogWheel.setVisibleItems(5);
			catalogWheel.setCyclic(false);
			catalogWheel.setAdapter(new ArrayWheelAdapter<String>(timelist.toArray(new String[timelist.size()])));
			dialog.setView(catalogWheel);
			dialog.show();
		}
			break;
		case R.id.id_layout_pay:
		{
			// The payment screen opens only when getUser_2 returns a user; otherwise the login
			// screen opens instead.
			if (ValmevexApplication.getApplication().getUser_2() != null) {
				Intent intent = new Intent(mContext, PayTypeActivity.class);
				startActivityForResult(intent, REQUEST_PAY_WAY);
			}else{
				ToastUtils.show(mContext, "请先登录~");
				Intent intenst = new Intent(mContext,LoginActivity.class);
				startActivity(intenst);
			}

		}
			break;

		case R.id.id_order_commit:
		{
			// Only department and date are checked, so hospital and insurance extras may be empty
			// strings.
			if (!TextUtils.isEmpty(departmentId)  &&!TextUtils.isEmpty(orderTime)) {//只有科室和时间是必填项
				Intent intentDoctor = new Intent(mContext,
						DoctorListActivity.class);
				intentDoctor.putExtra("departmentID", departmentId);
				intentDoctor.putExtra("hospitalID", hospitalId);
				intentDoctor.putExtra("orderTime", orderTime);
				intentDoctor.putExtra("payment", payType);
				intentDoctor.putExtra("discount", discount);
				intentDoctor.putExtra("insuranceCompany", companyId);
				intentDoctor.putExtra("insurancePlan", planId);
				intentDoctor.putExtra("insuranceItem", insuranceItemId);
				startActivity(intentDoctor);
			}else{
				ToastUtils.show(mContext, "时间必填");
			}
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK, such as a cancel, leaves the payment state
		// unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_PAY_WAY:
				// This assumes the payment screen returns data with a "payment" extra whenever it
				// reports RESULT_OK.
				payType = data.getStringExtra("payment");
				// Insurance ids and the discount are reset first, so only the fields of the newly
				// chosen method are sent to the doctor list.
				companyId = "";
				planId = "";
				insuranceItemId = "";
				discount = 0;
				StringBuilder stringBuilder = new StringBuilder();
				if (payType.equals("cash")) {
					// The default is -1 when the extra is missing. A value of 1 adds "折扣", 0 adds
					// "全含", and -1 leaves the label as just "现金".
					discount = data.getIntExtra("discount", -1);
					stringBuilder.append("现金");
					if (discount==1) {
						stringBuilder.append("  折扣");
					} else if (discount==0) {
						stringBuilder.append("  全含");	
					} else if (discount==-1) {
					}					
				} else if(payType.equals("card")){
					// An insurance item sets only insuranceItemId. Otherwise both the "company"
					// and "companyPlan" extras are read, and they set companyId and planId.
					if (data.getParcelableExtra("insuranceItem") != null) {
						myInsuranceItem = data.getParcelableExtra("insuranceItem");
						stringBuilder.append("直付 "+myInsuranceItem.getName());
						insuranceItemId = myInsuranceItem.getId();
					} else {
						company = data.getParcelableExtra("company");
						plan = data.getParcelableExtra("companyPlan");
						companyId = company.getId();
						planId = plan.getId();
						stringBuilder.append("直付 "+ company.getName()+" "+plan.getName());
					}
				}
				payTextView.setText(stringBuilder);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 计算month对应的天数
	 * @param year 年份
	 * @param month 月份
	 * @param day 起始日
	 */
	protected void addMonthDays(int year, int month, final int day) {
		// The month is matched as a string against the month lists. Each loop bound is exclusive:
		// 32 yields days up to 31, 31 up to 30, 30 up to 29 and 29 up to 28. If day is past the
		// month's last day, nothing is added.
		if (big_months.contains(String.valueOf(month))) {
			for (int i = day; i < 32; i++) {
				timelist.add(year + "-" + month + "-" + i);
			}
		} else if (little_months.contains(String.valueOf(month))) {
			for (int i = day; i < 31; i++) {
				timelist.add(year + "-" + month + "-" + i);
			}
			// 闰年
		} else if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			for (int i = day; i < 30; i++) {
				timelist.add(year + "-" + month + "-" + i);
			}
		} else {
			for (int i = day; i < 29; i++) {
				timelist.add(year + "-" + month + "-" + i);
			}
		}
	}
	
	/**
	 * 创建查询Builder
	 * @return Builder
	 */
	private WhereBuilder getBuilder() {
		// Builds a WhereBuilder with an empty expression, which the department query then
		// receives.
		WhereBuilder builder = WhereBuilder.b();
		StringBuilder sb = new StringBuilder("");
		builder.expr(sb.toString());
		return builder;
	}
	
	/**
	 * 创建查询Builder
	 * @return Builder
	 */
	private WhereBuilder getHospitalBuilder(ArrayList<Relations> relationsList) {
		// Quotes each relation's slave value and joins them with commas, then cuts the trailing
		// comma: slaves a and b give id in ('a','b'). With an empty list, lastIndexOf returns -1
		// and substring throws, so the caller only passes a non-empty relation result.
		StringBuilder str= new StringBuilder("");
		for(Relations r :relationsList){
			str.append("'"+r.getSlave()+"',");
		}
		WhereBuilder builder = WhereBuilder.b();
		String s = "id in ("+str.substring(0, str.lastIndexOf(","))+")";
		builder.expr( ""+s);
		return builder;
	}
	
	/**
	 * 从数据库取相关数据
	 * @param builder 查询条件
	 */
	private void getDataFromDatabase(final WhereBuilder builder) {
		// With page at 0 the offset is 0, so the first PAGE_SIZE departments are read.
		final int offset = page * PAGE_SIZE;
		new AsyncTask<Void, Void, List<Department>>() {

			@Override
			protected List<Department> doInBackground(Void... params) {
				Selector selector;
				// The builder is applied as a where clause unless it is null or its string form is
				// a single space.
				if (builder != null &&!" ".equals(builder.toString()) ){
					selector = Selector.from(Department.class).where(builder).limit(PAGE_SIZE).offset(offset);
				} else {
					selector = Selector.from(Department.class).limit(PAGE_SIZE).offset(offset);
				}
				List<Department> list = null;
				try {
					// On a DbException the stack trace is logged and null is returned;
					// onPostExecute treats null like an empty result.
					list = DbHelper.getDbUtils((short) 1).findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<Department> result) {
				if (result != null && result.size() > 0) {
					// The result replaces the list, so a repeated call does not duplicate the
					// departments already shown.
					departmentList.clear();
					departmentList.addAll(result);
					departOrderAdapter.notifyDataSetChanged();
				} else {
					// On an empty result the department list and spinner keep their previous
					// contents.
					Log.v("获取科室：", "空");
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * 从数据库取相关数据
	 * @param builder 查询条件
	 */
	private void getHospitalFromDatabase(final WhereBuilder builder) {
		final int offset = page * PAGE_SIZE;
		new AsyncTask<Void, Void, List<Hospital>>() {

			@Override
			protected List<Hospital> doInBackground(Void... params) {
				Selector selector;
				if (builder != null &&!" ".equals(builder.toString()) ){
					// The descending id order from the query is replaced by the ascending sort in
					// onPostExecute.
					selector = Selector.from(Hospital.class).where(builder).limit(PAGE_SIZE).offset(offset).orderBy("id", false);
				} else {
					selector = Selector.from(Hospital.class).limit(PAGE_SIZE).offset(offset).orderBy("id", false);
				}
				List<Hospital> list = null;
				try {
					list = DbHelper.getDbUtils((short) 1).findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<Hospital> result) {
				if (result != null && result.size() > 0) {
					hospitalList.clear();
					// A "全部医院" placeholder with an empty id is appended. Sorting by id ascending
					// then moves it to the first position, since an empty string compares before
					// any non-empty one. compareTo needs a non-null id on every hospital.
					Hospital hosp = new Hospital();
					hosp.setId("");
					hosp.setName("全部医院");
					result.add(hosp);
					hospitalList.addAll(result);
					Collections.sort(hospitalList, new Comparator<Hospital>() {

						@Override
						public int compare(Hospital hospital,Hospital hospital2) {
							return hospital.getId().compareTo(hospital2.getId());
						}
					});
					hospitalOrderAdapter.notifyDataSetChanged();
				} else {
					// No hospitals for the chosen relations empties the spinner.
					hospitalList.clear();
					hospitalOrderAdapter.notifyDataSetChanged();
					Log.v("医院：", "空");
				}
				super.onPostExecute(result);
			}

		}.execute();
	}
	
	/**
	 * 创建relation 查询Builder
	 * @return Builder
	 */
	private WhereBuilder getRelationBuilder(String id) {
		WhereBuilder builder = WhereBuilder.b();
		// The department id is placed inside single quotes to form the master comparison, for
		// example master = 'd1' for id d1.
		String s = " master = '"+id+"'";
		builder.expr( ""+s);
		return builder;
	}
	
	/**
	 * 查询master.slave
	 * @param builder 查询条件
	 */
	private void getRelationFromDatabase(final WhereBuilder builder) {
		final int offset = page * PAGE_SIZE;
		new AsyncTask<Void, Void, List<Relations>>() {

			@Override
			protected List<Relations> doInBackground(Void... params) {
				Selector selector;
				if (builder != null &&!" ".equals(builder.toString()) ){
					selector = Selector.from(Relations.class).where(builder).limit(PAGE_SIZE).offset(offset);
				} else {
					selector = Selector.from(Relations.class).limit(PAGE_SIZE).offset(offset);
				}
				List<Relations> list = null;
				try {
					list = DbHelper.getDbUtils((short) 1).findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<Relations> result) {
				if (result != null && result.size() > 0) {
					relationsList.clear();
					relationsList.addAll(result);
					// The hospital query is built from the relation rows stored just above, so the
					// hospitals shown always follow the latest department selection.
					getHospitalFromDatabase(getHospitalBuilder(relationsList));
				} else {
					// When no relations exist, the hospital list and hospitalId are cleared, so a
					// hospital from the previous department is not sent with the order.
					relationsList.clear();
					hospitalList.clear();
					hospitalId = "";
					hospitalOrderAdapter.notifyDataSetChanged();
					Log.v("关系：", "空");
				}
				super.onPostExecute(result);
			}

		}.execute();
	}
}
