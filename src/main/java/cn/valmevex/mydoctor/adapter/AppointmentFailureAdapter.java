/*
 * Renders appointment failure reasons as rows that toggle on tap, and the final row also carries a
 * free-text field that shows only while that row is selected. Each toggle flips the item's select
 * flag and adjusts a running selectedCount shared by all rows. refreshSelection then rebuilds a
 * comma-joined summary from the model list and reports it, with an ok flag, to the
 * FailureSelectionListener. The listener also hears when the text field gains or loses focus.
 * Typed text is written straight back into the last item's desc, so the model list holds the state
 * that the summary is built from.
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
import cn.valmevex.mydoctor.model.YGAppointmentFailure;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class AppointmentFailureAdapter extends BaseAdapter {
    private List<YGAppointmentFailure> failures;
    private Context context;
    private final LayoutInflater inflater;
    private FailureSelectionListener listener;
    /**
     * Counts rows turned on through clicks in this adapter, starting at zero; refreshSelection
     * treats zero or less as nothing selected.
     */
    private int selectedCount;

    public AppointmentFailureAdapter(Context context, List<YGAppointmentFailure> failures, FailureSelectionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.failures = failures;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return failures.size();
    }

    @Override
    public Object getItem(int position) {
        return getFailure(position);
    }

    public YGAppointmentFailure getFailure(int position) {
        return failures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FailureViewHolder holder;
        if (convertView == null) {
            // A view is inflated once and its child lookups are cached in the tag. A recycled view
            // reuses that holder, so every bind below must reset visibility, text and listeners.
            convertView = inflater.inflate(R.layout.i_appointment_failure_text, null);
            holder = new FailureViewHolder();
            holder.rootLayout =  convertView.findViewById(R.id.ll_parent);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            holder.editText = (EditText) convertView.findViewById(R.id.et_other);
            convertView.setTag(holder);
        } else {
            holder = (FailureViewHolder) convertView.getTag();
        }
        // Every row except the last is a fixed reason; with four items, positions 0 to 2 take this
        // branch and position 3 is the free-text entry. A null item hides its row instead of being
        // bound.
        if (position < getCount()-1) {
            final YGAppointmentFailure failure = getFailure(position);
            if (failure != null) {
                holder.rootLayout.setVisibility(View.VISIBLE);
                holder.textView.setText(failure.text);
                final FailureViewHolder itemHolder = holder;
                holder.checkIcon.setVisibility(failure.select ? View.VISIBLE : View.GONE);
                holder.editText.setVisibility(View.GONE);
                // The listener is replaced on every bind so that a recycled view toggles the item
                // now at this position, not the one it was first built for.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failure.select = !failure.select;
                        itemHolder.checkIcon.setVisibility(failure.select ? View.VISIBLE : View.GONE);
                        if (failure.select) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        refreshSelection();
                        if (listener != null) {
                            // Reports a blur with no edit view after a fixed row is tapped.
                            listener.onEditBlur(null);
                        }
                    }
                });
            } else {
                holder.rootLayout.setVisibility(View.GONE);
            }
        } else {
            // the last item is the free-text "other" entry
            final YGAppointmentFailure failure = getFailure(position);
            holder.rootLayout.setVisibility(View.VISIBLE);
            holder.textView.setText(failure.text);
            final FailureViewHolder itemHolder = holder;
            holder.checkIcon.setVisibility(failure.select ? View.VISIBLE : View.GONE);
            holder.editText.setVisibility(failure.select ? View.VISIBLE : View.GONE);
            holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (listener != null) {
                            listener.onEditFocus(itemHolder.editText);
                        }
                    } else {
                        if (listener != null) {
                            listener.onEditBlur(itemHolder.editText);
                        }
                    }
                }
            });
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failure.select = !failure.select;
                    itemHolder.checkIcon.setVisibility(failure.select ? View.VISIBLE : View.GONE);
                    itemHolder.editText.setVisibility(failure.select ? View.VISIBLE : View.GONE);
                    if (failure.select) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    if (failure.select) {
                        // Selecting the entry focuses the field, which fires onEditFocus through
                        // the focus listener; deselecting clears focus, which fires onEditBlur.
                        itemHolder.editText.requestFocus();
                    } else {
                        itemHolder.editText.clearFocus();
                    }
                    refreshSelection();
                }
            });
            // The previous watcher is detached before setText. Otherwise, loading the stored desc
            // would fire a watcher that captured another item and overwrite that item's desc, and
            // watchers would stack on the recycled EditText.
            if (holder.textWatcher != null) {
                holder.editText.removeTextChangedListener(holder.textWatcher);
            }
            // An empty desc clears the field; otherwise the field shows the stored desc.
            if (StringUtils2.isNullOrEmpty(failure.desc)) {
                holder.editText.setText("");
            } else {
                holder.editText.setText(failure.desc);
            }
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change copies the whole field text into desc and recomputes the
                    // summary, so the ok flag tracks whether the free text is empty.
                    failure.desc = s.toString();
                    refreshSelection();
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.editText.addTextChangedListener(holder.textWatcher);
        }

        return convertView;
    }

    private void refreshSelection() {
        if (listener != null) {
            // Zero or a negative count reports not ok with empty text, without scanning the list.
            if (selectedCount <= 0) {
                // nothing selected
                listener.onSelectionChanged(false, "");
            } else {
                //pickup the result
                String text = "";
                String lastDesc = "";
                List<String> selectTexts = new ArrayList<String>();
                boolean hasOther = false;
                // Selected items are scanned in list order. Items of type 1 contribute their text,
                // and any other type contributes its desc. For example, selected "A" and "B" of
                // type 1 plus an entry with desc "late" give "A,B,late".
                for (int i = 0; i < failures.size(); i++) {
                    YGAppointmentFailure failure = failures.get(i);
                    if (failure.select) {
                        // A comma separates each selected entry from the one before it.
                        if (!selectTexts.isEmpty()) {
                            text += ",";
                        }
                        if (failure.type == 1) {
                            text += failure.text;
                            selectTexts.add(text);
                        } else {
                            hasOther = true;
                            text += (failure.desc );
                            lastDesc = failure.desc;
                            selectTexts.add(failure.desc);
                        }
                    }
                }
                // When the free-text entry is selected, the result is ok only if its desc is
                // non-empty. For example, "A" plus the entry with an empty desc gives text "A,"
                // and ok false.
                if (hasOther) {
                    if (StringUtils2.isNullOrEmpty(lastDesc)) {
                        listener.onSelectionChanged(false, text);
                    } else {
                        listener.onSelectionChanged(true, text);
                    }
                } else {
                    listener.onSelectionChanged(true, text);
                }
            }
        }

    }

    /**
     * Caches the row's views plus the watcher currently attached to its EditText, so that watcher
     * can be detached when the row is rebound.
     */
    private class FailureViewHolder {
        public View rootLayout;
        public TextView textView;
        public ImageView checkIcon;
        public EditText editText;
        public TextWatcher textWatcher;
    }
    /**
     * onSelectionChanged carries whether the selection is complete and the comma-joined text;
     * onEditFocus and onEditBlur receive the free-text field, or null after a fixed-row tap.
     */
    public interface FailureSelectionListener {
        void onSelectionChanged(boolean ok, String selectedText);
        void onEditFocus(View edit);
        void onEditBlur(View edit);
    }
}
