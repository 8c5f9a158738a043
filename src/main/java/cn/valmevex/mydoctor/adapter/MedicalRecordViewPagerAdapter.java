/*
 * Pages through a list of medical record items, each shown as an image and a text taken from
 * resource ids. A page view is inflated once, with its image and text views saved in a holder
 * stored as the tag. Reused views take that holder back from the tag.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MedicalRecordViewPagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<MedicalRecordItem> items = new ArrayList<>();
	private HashMap<String, String> textCache = new HashMap<>();

	public MedicalRecordViewPagerAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list itself and notifies the pager; getItems returns this same list.
	 */
	public void setItems(List<MedicalRecordItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public List<MedicalRecordItem> getItems() {
		return items;
	}

	@Override
	public View getView2(int position, View view, ViewGroup container) {

		PagerViewHolder holder;

		if (view == null) {

			view = View.inflate(context, R.layout.view_pager_item, null);
			holder = new PagerViewHolder(this);
			holder.imageView = (ImageView) view.findViewById(R.id.ViewPagerItemImageView);
			holder.textView = (TextView) view.findViewById(R.id.ViewPagerItemTextView);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);

		} else {

			holder = (PagerViewHolder) view.getTag();

		}

		// A position past the end of the list leaves a reused view showing whatever image and text
		// it last had, and a new view keeps the layout's defaults.
		if (position < items.size()) {

			MedicalRecordItem imageTextContainer = items.get(position);

			holder.imageView.setImageResource(imageTextContainer.imageResId);
			// textResId is a string resource id, so setText(int) looks up the text instead of
			// showing the number.
			holder.textView.setText(imageTextContainer.textResId);

		}

		return view;
	}

	@Override
	public int getCount() {
		return items.size();
	}

}
