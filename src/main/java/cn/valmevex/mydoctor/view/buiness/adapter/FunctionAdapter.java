/*
 * Abstract BaseAdapter type that YGHomeHorizontalFunctionView accepts as its data source.
 */
package cn.valmevex.mydoctor.view.buiness.adapter;

import android.widget.BaseAdapter;

public abstract class FunctionAdapter extends BaseAdapter {
}
