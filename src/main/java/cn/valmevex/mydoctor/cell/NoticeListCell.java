/*
 * Shows one notice in a list row and opens it on tap. Notices of type "WEB" that have a URL open
 * in BrowserActivity with their title and URL. Every other notice opens MessageDetailActivity with
 * its title and content.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.message.MessageDetailActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGNotice;
import cn.valmevex.mydoctor.utils.DateUtils;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class NoticeListCell extends ListViewCell<YGNotice> {

	private Context context;
	private HashMap<String,String> paramMap = new HashMap<String,String>();

	public NoticeListCell(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onItemClick() {
		Intent intent;
		// The type test is case-sensitive, and a "WEB" notice with an empty URL falls back to the
		// detail screen.
		if(!StringUtils2.isNullOrEmpty(data.type) && data.type.equals("WEB") && !StringUtils2.isNullOrEmpty(data.url))
		{
			intent = new Intent(context,BrowserActivity.class);
			intent.putExtra("title", data.title);
			intent.putExtra("url", data.url);
			startActivity(intent);
		}else{
			intent = new Intent(context,MessageDetailActivity.class);
			// The detail screen's keys come from MessageDetailActivity's constants, while the
			// browser's keys are the literal strings "title" and "url".
			intent.putExtra(MessageDetailActivity.TITLE_KEY,data.title);
			intent.putExtra(MessageDetailActivity.CONTENT_KEY,data.content);
			startActivity(intent);

		}
	}

	@Override
	public void bindData() {
		// Views are only shown here, never hidden, so an empty field keeps its layout visibility
		// and its text is cleared.
		if(!StringUtils2.isNullOrEmpty(data.title)){
			setText(R.id.tv_title, data.title);
			showView(R.id.tv_title);
		}else{
			setText(R.id.tv_title, "");
		}

		if(!StringUtils2.isNullOrEmpty(data.content)){
			setText(R.id.tv_content, data.content);
			showView(R.id.tv_content);
		}else{
			setText(R.id.tv_content, "");
		}

		if(data.createdAt != null){
			setText(R.id.tv_time, DateUtils.formatRelativeDate(data.createdAt));
			showView(R.id.tv_time);
		}else{
			setText(R.id.tv_time, "");
		}
	}

	@Override
	public void onRecycle() {
		
	}



}
