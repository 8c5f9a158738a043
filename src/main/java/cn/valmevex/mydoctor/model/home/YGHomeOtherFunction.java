package cn.valmevex.mydoctor.model.home;

import cn.valmevex.mydoctor.model.YGFunctionModule;

/**
 * An item of the home "other functions" row: a built-in function with resource icon and text, or
 * a server function module with icon url and text. The tag picks the action.
 */
public class YGHomeOtherFunction {

    public String tag;
    public int iconResourceId;
    public int descResourceId;
    public String iconUrl;
    public String desc;
    public YGFunctionModule urlFunction;
}
