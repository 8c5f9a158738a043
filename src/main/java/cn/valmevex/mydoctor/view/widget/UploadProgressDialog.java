/*
 * Shows upload progress in a dialog with a bar and a text label, both kept in static fields so
 * that a static Handler can reach the label. setProgress moves the bar directly and posts the
 * value as a message code, and the Handler writes it as a fraction of the ItemStore.pendingItems
 * size times 100. onStart finds the views again, and onStop clears them and any pending messages
 * only while the static bar still belongs to this dialog.
 */
package cn.valmevex.mydoctor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.utils.tools.ItemStore;

public class UploadProgressDialog extends Dialog {
	private Context context;
	private static ProgressBar progressBar;
	private int progress = 0;
	private static TextView percentView;
	static TextView getPercentView() {
		return percentView;
	}
	private static Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For example, progress 150 with 2 pending items shows 150/200.
			getPercentView().setText(msg.what + "/" + ItemStore.pendingItems.size() * 100);
		}
	};
	public UploadProgressDialog(Context context, int totalProgress) {
		super(context, R.style.AlertDialogTheme);
		this.context = context;
		initView(totalProgress);
	}
	private void initView(int totalProgress) {
		setContentView(R.layout.upload_progress);
		setCanceledOnTouchOutside(false);
		progressBar = (ProgressBar) findViewById(R.id.my_progress);
		progressBar.setMax(totalProgress);
		progressBar.setProgress(progress);
		percentView = (TextView) findViewById(R.id.id_persent);
	}
	@Override
	protected void onStart() {
		super.onStart();
		progressBar = (ProgressBar) findViewById(R.id.my_progress);
		percentView = (TextView) findViewById(R.id.id_persent);
		progressBar.setProgress(progress);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (progressBar == findViewById(R.id.my_progress)) {
			progressHandler.removeCallbacksAndMessages(null);
			progressBar = null;
			percentView = null;
		}
	}
	public void setProgress(int progress) {
		this.progress = progress;
		// Once onStop has cleared the bar, updates are ignored here but the value is kept, and
		// onStart restores it.
		if (progressBar == null) {
			return;
		}
		progressHandler.sendEmptyMessage(progress);
		progressBar.setProgress(progress);
	}
}
