/*
 * Lists correction options in which every row but the last is a preset choice toggled by tapping,
 * and the last row is an other choice whose tap also shows a free-text box. Each toggle flips the
 * item's select flag, adjusts selectedCount and calls notifySelectionChanged, which joins the
 * chosen texts and tells the CorrectionListener whether the choice is usable. Typing in the box
 * writes into the last item's desc and notifies again, so the listener gets the current joined
 * text. Focus changes of the box are passed to the listener as well, and a preset tap reports an
 * unfocus with a null view.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGCorrection;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class CorrectionAdapter extends BaseAdapter{

    private Context context;
    List<YGCorrection> corrections;
    private LayoutInflater inflater;
    /**
     * Starts at zero and changes only on taps, so select flags already set in the list passed in
     * are not counted.
     */
    private int selectedCount;
    private CorrectionListener listener;

    public CorrectionAdapter(Context context, List<YGCorrection> correctionData,
            CorrectionListener listener){

        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // A null list becomes an empty one so getCount and the loop in notifySelectionChanged
        // never see null.
        if(correctionData != null){
            corrections = correctionData;
        }else{
            corrections = new ArrayList<>();
        }
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return corrections.size();
    }

    @Override
    public Object getItem(int position) {
        return getCorrection(position);
    }

    public YGCorrection getCorrection(int position){
        return corrections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CorrectionViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.i_correction_text,null);

            holder = new CorrectionViewHolder();
            holder.container = convertView.findViewById(R.id.ll_parent);
            holder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_selected);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            holder.editText = (EditText) convertView.findViewById(R.id.et_other);

            convertView.setTag(holder);
        }else{
            holder = (CorrectionViewHolder) convertView.getTag();
        }

        // 预设数据
        if(position < getCount()-1){
            final YGCorrection correction = getCorrection(position);
            if(correction != null ){
                final CorrectionViewHolder clickHolder = holder;
                holder.container.setVisibility(View.VISIBLE);
                holder.textView.setText(correction.text);
                int checkVisibility = correction.select?View.VISIBLE:View.GONE;
                holder.checkIcon.setVisibility(checkVisibility);
                holder.editText.setVisibility(View.GONE);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click listener is reattached on every getView, so the captured
                        // correction is the one now shown in this recycled row.
                        correction.select = !correction.select;
                        clickHolder.checkIcon.setVisibility(correction.select?View.VISIBLE:View.GONE);
                        if(correction.select){
                            selectedCount ++;
                        }else{
                            selectedCount --;
                        }

                        notifySelectionChanged();
                        if(listener != null){
                            // Calls onEditUnfocused with null, since a preset tap involves no text
                            // box.
                            listener.onEditUnfocused(null);
                        }
                    }
                });
            }else{
                holder.container.setVisibility(View.GONE);
            }
        }else{// 其它输入
            final YGCorrection correction = getCorrection(position);
            final CorrectionViewHolder focusHolder = holder;
            focusHolder.container.setVisibility(View.VISIBLE);
            focusHolder.textView.setText(correction.text);
            int checkVisibility = correction.select?View.VISIBLE:View.GONE;
            focusHolder.checkIcon.setVisibility(checkVisibility);
            // The text box is shown only while the other choice is selected.
            int editState = correction.select?View.VISIBLE:View.GONE;
            focusHolder.editText.setVisibility(editState);

            holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        if(listener != null)
                            listener.onEditFocused(focusHolder.editText);
                    }else{
                        if(listener != null)
                            listener.onEditUnfocused(focusHolder.editText);
                    }
                }
            });

            focusHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    correction.select = !correction.select;
                    focusHolder.checkIcon.setVisibility(correction.select ? View.VISIBLE : View.GONE);
                    focusHolder.editText.setVisibility(correction.select ? View.VISIBLE : View.GONE);
                    if(correction.select){
                        selectedCount ++;
                    }else{
                        selectedCount --;
                    }
                    // Requesting focus here fires the focus listener above, which passes the box
                    // to onEditFocused; clearing focus, if the box had it, passes it to
                    // onEditUnfocused.
                    if(correction.select){
                        focusHolder.editText.requestFocus();
                    }else{
                        focusHolder.editText.clearFocus();
                    }
                    notifySelectionChanged();
                }
            });

            // An empty desc clears the box; otherwise the box shows the stored desc.
            if(StringUtils2.isNullOrEmpty(correction.desc)){
                holder.editText.setText("");
            }else{
                holder.editText.setText(correction.desc);
            }

            // The current watcher is kept in the EditText's own tag and removed before a new one
            // is added, so a recycled box does not pile up watchers writing into different items.
            TextWatcher oldWatcher = (TextWatcher) holder.editText.getTag();
            if(oldWatcher != null){
                holder.editText.removeTextChangedListener(oldWatcher);
            }
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Stores the text into desc on every change and recomputes validity, so the
                    // listener sees the text as typed.
                    correction.desc = s.toString();
                    notifySelectionChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.editText.setTag(watcher);
            holder.editText.addTextChangedListener(watcher);
        }

        return convertView;
    }




    private void notifySelectionChanged(){
        if(listener != null){
            // With nothing counted as selected, the result is invalid and empty, without scanning
            // the list.
            if(selectedCount <=0 ){
                listener.onSelectionChanged(false,"");
            }else{
                boolean allFilled = true;
                String text = "";
                String other = "";
                boolean first = true;
                for(int i = 0 ; i < corrections.size() ; i ++){
                    YGCorrection cr = corrections.get(i);
                    if(cr != null && cr.select){
                        if(!first){
                            text = text + ",";
                        }
                        first = false;
                        // Type 1 items add their label; any other type adds the typed desc and
                        // makes validity depend on that desc being non-empty. For example,
                        // selected A and B of type 1 plus an other item with desc x give A,B,x and
                        // true; with an empty desc they give A,B, and false.
                        if(cr.type == 1){
                            text = text + cr.text;
                        }else{
                            other = cr.desc;
                            text = text + cr.desc;
                            allFilled = false;
                        }
                    }
                }
                // other holds the desc of the last selected non-type-1 item, so only that one is
                // checked when several are selected.
                if(!allFilled && StringUtils2.isNullOrEmpty(other)){
                    listener.onSelectionChanged(false,text);
                }else{
                    listener.onSelectionChanged(true,text);
                }
            }
        }
    }
    private class CorrectionViewHolder{

        public View container;
        public ImageView checkIcon;
        public TextView textView;
        public EditText editText;
    }

    /**
     * Receives focus changes of the free-text box and the joined selection after every toggle or
     * edit.
     */
    public interface CorrectionListener{

        public void onEditFocused(View view);
        public void onEditUnfocused(View view);
        /**
         * 选择改变回调。
         * @param hasSelected 选择是否有效
         * @param text 拼装选项
         */
        public void onSelectionChanged(boolean hasSelected,String text);
    }
}
