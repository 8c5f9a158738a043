/*
 * Builds ordered lists of sort choices, each pairing a fixed key string with a name read from
 * string resources, and reports the stored insurance selection to a listener. The list methods
 * create fresh option objects on every call through the factory methods. createInsuranceOption is
 * also public for callers that need that single option. notifyInsuranceSelection reads three
 * values from InsurancePrefs and turns them into one of three listener callbacks.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.recommend.InsuranceSelectionListener;
import cn.valmevex.mydoctor.model.RecommendSortBy;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class RecommendSortByUtils {
    /**
     * Order is recommend, distance, praise, insurance, so the options sit at indexes 0 to 3 in
     * that order.
     */
    public static List<RecommendSortBy> getSortByOptions(Context context) {
        List<RecommendSortBy> sortByList = new ArrayList<>();

        // 添加推荐排序
        RecommendSortBy sortBy = createRecommendOption(context);
        sortByList.add(sortBy);

        // 添加距离排序
        sortBy = createDistanceOption(context);
        sortByList.add(sortBy);

        // 添加好评排序
        sortBy = createPraiseOption(context);
        sortByList.add(sortBy);

        // 添加保险支付比例排序
        sortBy = createInsuranceOption(context);
        sortByList.add(sortBy);

        return sortByList;
    }

    /**
     * Without distance the indexes shift: praise is at 1 and insurance at 2, so positions differ
     * from those in getSortByOptions.
     */
    public static List<RecommendSortBy> getSortByOptionsWithoutDistance(Context context) {
        List<RecommendSortBy> sortByList = new ArrayList<>();

        // 添加推荐排序
        RecommendSortBy sortBy = createRecommendOption(context);
        sortByList.add(sortBy);

        // 添加好评排序
        sortBy = createPraiseOption(context);
        sortByList.add(sortBy);

        // 添加保险支付比例排序
        sortBy = createInsuranceOption(context);
        sortByList.add(sortBy);

        return sortByList;
    }


    private static RecommendSortBy createRecommendOption(Context context) {
        RecommendSortBy option = new RecommendSortBy();
        // The key is a fixed literal, while the name depends on the device language through
        // resources.
        option.sortByKey = "recommend";
        option.sortByName = context.getResources().getString(R.string.recommend_choice_sort_by_recommend);
        return option;
    }

    private static RecommendSortBy createDistanceOption(Context context) {
        RecommendSortBy option = new RecommendSortBy();
        option.sortByKey = "distance";
        option.sortByName = context.getResources().getString(R.string.recommend_choice_sort_by_distance);
        return option;
    }

    private static RecommendSortBy createPraiseOption(Context context) {
        RecommendSortBy option = new RecommendSortBy();
        option.sortByKey = "praise";
        option.sortByName = context.getResources().getString(R.string.recommend_choice_sort_by_praise);
        return option;
    }

    public static RecommendSortBy createInsuranceOption(Context context) {
        RecommendSortBy option = new RecommendSortBy();
        option.sortByKey = "insurance";
        option.sortByName = context.getResources().getString(R.string.recommend_choice_sort_by_insurance_pay_percent);
        return option;
    }

    /**
     * A selection counts only when both the stored name and id are non-empty. The stored type then
     * picks onItemSelected or onPlanSelected with the id, and anything else, including an unknown
     * type, gives onClear. A null listener is allowed and simply gets no call, though the
     * preferences are still read.
     */
    public static void notifyInsuranceSelection(Context context,  InsuranceSelectionListener listener) {
        String insuranceName =  InsurancePrefs.getPaymentValue(context,"select_insurance_name");
        String insuranceValue =  InsurancePrefs.getPaymentValue(context,"select_insurance_id");
        String insuranceType =  InsurancePrefs.getPaymentValue(context,"select_insurance_type");

        boolean hasSelected = !StringUtils2.isNullOrEmpty((CharSequence) insuranceName)
                && !StringUtils2.isNullOrEmpty((CharSequence) insuranceValue);
        // Because && short-circuits, the type is compared only when a selection exists.
        if (hasSelected && insuranceType.equals("select_insurance_company_type_item")) {
            if (listener != null) {
                listener.onItemSelected(insuranceValue, false);
            }
        } else if (hasSelected && insuranceType.equals("select_insurance_company_type_plan")) {
            if (listener != null) {
                listener.onPlanSelected(insuranceValue, false);
            }
        } else {
            if (listener != null) {
                listener.onClear(false);
            }
        }
    }

}
