/*
 * Shows a message with an OK button and an optional cancel button, passing each button's click
 * listener through unchanged. The constructor stores the text and calls initViews, which inflates
 * the layout, looks up the views and wires them. setMsg later replaces the text on the same view.
 */
package cn.valmevex.mydoctor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

/**
 * 提醒信息对话框
 **/
public class MessageDialog extends Dialog {

    private Button okButton;
    private Button cancelButton;
    private CharSequence message = "";
    private TextView messageView;

    public MessageDialog(Context context, CharSequence message, boolean showCancel,
                         View.OnClickListener okListener, View.OnClickListener cancelListener){
        super(context, R.style.AlertDialogTheme);
        this.message = message;
        initViews(showCancel, okListener, cancelListener);
    }

    /**
     * 初始化提示框
     * @param showCancel 是否显示取消按钮
     * @param okListener 确定按钮的监听
     * @param cancelListener 取消按钮的监听
     */
    private void initViews(boolean showCancel, View.OnClickListener okListener, View.OnClickListener cancelListener){
        setContentView(R.layout.dialog_message);
        messageView = (TextView) findViewById(R.id.tv_message);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        // When showCancel is false, the cancel button is hidden with GONE and its listener is
        // never attached.
        if(showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(cancelListener);
        }else {
            cancelButton.setVisibility(View.GONE);
        }
        // Clicks only reach the given listeners; nothing here dismisses the dialog, so closing it
        // is up to them.
        okButton.setOnClickListener(okListener);
        messageView.setText(message);
    }

    /** Shows another message. */
    public void setMsg(CharSequence message) {
        // Needs initViews to have run, which the constructor ensures, so messageView is already
        // set.
        this.message = message;
        messageView.setText(message);
    }

}
