/*
 * Builds and shows a confirmation dialog from a fixed layout. The title and either button are
 * hidden when their text is null or empty. ClickListener reports which button was pressed, and the
 * dialog is dismissed after that. The width is the screen width minus 50dp, so ScreenUtil.init
 * must have run first.
 */
package com.valmevex.yuguolibrary.text;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valmevex.yuguolibrary.R;

public class CommonDialog {

    public interface ClickListener{

        /**
         * Receives 0 for the cancel button and 1 for the confirm button.
         */
        public void onClick2(int result);
    }

    public static void showCommonDialog(Context context, String title, String info, String cancelTxt, String ensureTxt, boolean cancelable, final ClickListener listener){
        View view = LayoutInflater.from(context).inflate(R.layout.d_lib_common, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_Lib_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelable); // 设置在点击Dialog外是否取消Dialog
        // When cancelable is false, neither an outside touch nor the back key closes the dialog,
        // so the buttons are the only way out.
        dialog.setCancelable(cancelable);

        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView) view.findViewById(R.id.btn_true);

        if (!StringUtils2.isNullOrEmpty(cancelTxt)) {
            btnCancel.setText(cancelTxt);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        if (!StringUtils2.isNullOrEmpty(ensureTxt)) {
            btnOk.setText(ensureTxt);
            btnOk.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.GONE);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (StringUtils2.isNullOrEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        TextView tvInfo =(TextView) view.findViewById(R.id.tv_info);
        tvInfo.setText(info);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // listener must be non-null, because both handlers call it, and they call it
                // before dismissing the dialog.
                listener.onClick2(0);
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onClick2(1);
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Example: a 1080px-wide screen at density 3 gives 1080 - 150 = 930px.
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }
}
