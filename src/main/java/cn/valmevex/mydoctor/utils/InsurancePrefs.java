/*
 * Keeps the user's chosen insurance payment settings as strings in the payment_method preference
 * group through SpUtils; every getter returns "" when a value is unset.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;

public class InsurancePrefs
{
  public static void saveInsuranceCompanyId(Context context, String companyId)
  {
    SpUtils.putString(context, "payment_method", "select_insurance_company_id", companyId);
  }
  
  public static String getInsuranceCompanyId(Context context)
  {
    return SpUtils.getString2(context, "payment_method", "select_insurance_company_id", "");
  }
  
  public static void saveInsurance(Context context, String insuranceId, String insuranceName)
  {
    SpUtils.putString(context, "payment_method", "select_insurance_id", insuranceId);
    SpUtils.putString(context, "payment_method", "select_insurance_name", insuranceName);
  }
  
  /**
   * Generic read for keys without their own getter, such as select_insurance_id,
   * select_insurance_name or select_insurance_type.
   */
  public static String getPaymentValue(Context context, String key)
  {
    return SpUtils.getString2(context, "payment_method", key, "");
  }
  
  public static void clearInsuranceInfo(Context context)
  {
    // Clearing writes empty strings instead of removing keys, which the getters read the same as
    // unset; the type and item-or-plan values are left as they were.
    saveInsurance(context, "", "");
    saveInsuranceCompanyId(context, "");
  }
  
  public static void saveInsuranceType(Context context, String type)
  {
    SpUtils.putString(context, "payment_method", "select_insurance_type", type);
  }
  
  public static void saveInsuranceItemOrPlan(Context context, String itemOrPlan)
  {
    SpUtils.putString(context, "payment_method", "select_insurance_item_or_plan", itemOrPlan);
  }
  
  public static String getInsuranceItemOrPlan(Context context)
  {
    return SpUtils.getString2(context, "payment_method", "select_insurance_item_or_plan", "");
  }
}
