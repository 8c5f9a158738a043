/*
 * Feeds a list of home-screen function entries to an AdapterView through the FunctionAdapter base,
 * one row per entry. setFunctions replaces the contents and triggers a redraw. getView then binds
 * each entry's icon and description into a recycled row whose views are cached in a FunctionHolder
 * tag.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.home.YGHomeOtherFunction;
import cn.valmevex.mydoctor.view.buiness.adapter.FunctionAdapter;
import com.valmevex.yuguolibrary.text.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeOtherFunctionAdapter extends FunctionAdapter
{
    private Context context;
    /**
     * Public and mutable; setFunctions copies the given entries into this list, so the caller's
     * list is never the one the adapter reads.
     */
    public List<YGHomeOtherFunction> functions;

    @Override
    public Object getItem(int position)
    {
        return getFunction(position);
    }

    public HomeOtherFunctionAdapter(Context context)
    {
        this.context = context;
        functions = new ArrayList<YGHomeOtherFunction>();
    }

    public void setFunctions(List<YGHomeOtherFunction> functions)
    {
        // Recreates the list if outside code set the public field to null.
        if (this.functions == null)
            this.functions = new ArrayList<YGHomeOtherFunction>();
        // Clearing first makes the call replace rather than append; a null argument leaves the
        // adapter empty.
        this.functions.clear();
        if (functions != null)
            this.functions.addAll(functions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return functions.size();
    }

    public YGHomeOtherFunction getFunction(int position)
    {
        return functions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FunctionHolder holder;
        // A fresh row is inflated and its views are looked up once; recycled rows reuse the holder
        // stored as the tag.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.i_home_other_function, null);
            holder = new FunctionHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FunctionHolder) convertView.getTag();
        }
        YGHomeOtherFunction function = getFunction(position);
        if (function != null)
        {
            // A positive local resource id wins over the URL; otherwise the image is loaded from
            // iconUrl with home_other as placeholder. The description follows the same rule with
            // descResourceId and desc.
            if (function.iconResourceId > 0)
                holder.icon.setImageResource(function.iconResourceId);
            else
                ImageLoader.INSTANCE.loadImage(function.iconUrl, holder.icon, R.drawable.home_other);
            if (function.descResourceId > 0)
                holder.desc.setText(function.descResourceId);
            else
                holder.desc.setText(function.desc);
        }
        return convertView;
    }

    private class FunctionHolder
    {
        public ImageView icon;
        public TextView desc;
    }
}
