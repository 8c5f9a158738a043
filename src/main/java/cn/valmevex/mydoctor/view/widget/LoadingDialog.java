/*
 * Shows a dialog built from the progress layout with a message fixed at construction. The
 * constructor stores the message before initView inflates the layout, turns off dismissal by
 * outside taps and copies the message into the text view.
 */
package cn.valmevex.mydoctor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

/**
 * 加载中提示
 **/
public class LoadingDialog extends Dialog {
   private CharSequence message = "";
   private TextView messageView;

   public LoadingDialog(Context context, CharSequence message) {
      super(context, R.style.AlertDialogTheme);
      this.message = message;
      initView();
   }

   /**
    * 初始化提示框
    */
   private void initView() {
      setContentView(R.layout.dialog_progress);
      setCanceledOnTouchOutside(false);
      messageView = (TextView) findViewById(R.id.tv_message);
      messageView.setText(message);
   }

}
