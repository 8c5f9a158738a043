/*
 * Feeds the share grid with one icon and label per entry, and reuses cells through a ViewHolder
 * kept in the view tag. CustomerLogo entries supply their own bitmap and label. Any other entry is
 * treated as a Platform, and its lowercased name picks drawable and string resources by name.
 */
package cn.sharesdk.onekeyshare.themes.classic.valmevex

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.sharesdk.R
import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.CustomerLogo

import com.mob.tools.utils.ResHelper
import com.valmevex.yuguolibrary.text.StringUtils2

class ValmeVexShareAdapter(
    val context: Context?,
    val data: ArrayList<Any>?,
) : BaseAdapter() {

    override fun getCount(): Int {
        // data must be non-null; otherwise the cast of a null size fails.
        return data?.size as Int
    }

    override fun getItem(position: Int): Any? {
        return data?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        var convertView = convertView
        // Only a new cell is inflated and tagged with a holder; a recycled cell reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.valmevex_share_logo, null)
            holder = ViewHolder()
            holder.ivLogo = convertView!!.findViewById(R.id.iv_logo)
            holder.tvLogo = convertView.findViewById(R.id.tv_logo)
            convertView.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
        }
        val obj = getItem(position)
        if (obj is CustomerLogo) {
            val customerLogo: CustomerLogo? = ResHelper.forceCast(obj)
            if (customerLogo?.logo != null) {
                holder.ivLogo?.setImageBitmap(customerLogo.logo)
            } else {
                // The image and label are cleared explicitly so that a recycled cell does not keep
                // the previous entry's content.
                holder.ivLogo?.setImageBitmap(null)
            }
            if (!StringUtils2.isNullOrEmpty(customerLogo?.label)) {
                holder.tvLogo?.setText(customerLogo?.label)
            } else {
                holder.tvLogo?.setText("")
            }
        } else {
            val platform: Platform? = ResHelper.forceCast(obj)
            var name = platform?.getName()
            if (name != null) {
                // Lowercasing keeps the lookup keys consistent: a name "Foo" looks up
                // "ssdk_share_logo_foo" and "ssdk_foo". A null name is inserted as the text
                // "null".
                name = name.lowercase()
            }
            val logoId = ResHelper.getBitmapRes(holder.ivLogo?.getContext(), "ssdk_share_logo_$name")
            // A positive id means the resource was found; any other result blanks the icon.
            if (logoId > 0) {
                holder.ivLogo?.setImageResource(logoId)
            } else {
                holder.ivLogo?.setImageBitmap(null)
            }
            val labelId = ResHelper.getStringRes(
                holder.tvLogo?.getContext(),
                "ssdk_$name"
            )
            if (labelId > 0) {
                holder.tvLogo?.setText(labelId)
            } else {
                holder.tvLogo?.setText("")
            }
        }
        return convertView
    }

    /**
     * Caches the two child views so getView skips findViewById on recycled cells.
     */
    inner class ViewHolder {
        var ivLogo: ImageView? = null
        var tvLogo: TextView? = null
    }
}
