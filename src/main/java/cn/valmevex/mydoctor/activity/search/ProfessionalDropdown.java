/*
 * Shows a list of YGProfessional entries in a SingleListPopup placed under a divider view, and
 * reflects whether it is open on a TextView by swapping a down or up arrow drawable. The
 * constructor only stores the views and prepares the arrows. setup must run next to build the
 * adapter and popup, because toggle, isShowing, dismiss and setProfessionals use them without null
 * checks. A tapped row becomes the selection: its name goes into the text view, the adapter
 * highlights it by id, and the caller's SelectionListener is told.
 */
package cn.valmevex.mydoctor.activity.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.search.ProfessionalAdapter;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.view.widget.SingleListPopup;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class ProfessionalDropdown {
    Context context;
    private TextView nameView;
    private View lineView;
    private List<YGProfessional> professionals;
    private SelectionListener listener;
    private Drawable upArrow, downArrow;
    private YGProfessional selectedProfessional;
    private SingleListPopup popup;
    private ProfessionalAdapter adapter;

    public ProfessionalDropdown(Context context, TextView nameView, View lineView,
                                List<YGProfessional> professionals, SelectionListener listener) {
        this.context = context;
        this.nameView = nameView;
        this.lineView = lineView;
        this.professionals = professionals;
        this.listener = listener;
        // Bounds are set here because setCompoundDrawables draws with each drawable's own bounds;
        // without them the arrow would not appear in the text view.
        upArrow = context.getResources().getDrawable(R.drawable.up_tria);
        if (upArrow != null) {
            upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
        }
        downArrow = context.getResources().getDrawable(R.drawable.down_tria);
        if (downArrow != null) {
            downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
        }
    }

    public void setup() {
        createAdapter();
        collapseName();
        final ProfessionalDropdown dropdown = this;
        popup = new SingleListPopup(context, R.layout.p_searching_result_professional, R.id.lv_searching_result_professional,
                adapter, -1, -1, new SingleListPopup.PopupListener() {
            @Override
            public void onDismiss2() {
                // When the popup reports it was dismissed, the name goes back to the collapsed
                // style with the down arrow.
                dropdown.collapseName();
            }

            @Override
            public void onOutsideTouch() {

            }

            @Override
            public void onItemClick2(int position) {
                // Any row tap closes the popup, but the selection changes only when the adapter
                // returns a professional for that position. The listener is called last, after the
                // text and the highlight already show the new choice.
                dropdown.popup.dismiss();
                final YGProfessional professional = dropdown.adapter.getProfessional(position);
                if (professional != null) {
                    dropdown.selectedProfessional = professional;
                    dropdown.nameView.setText(dropdown.selectedProfessional.name);
                    dropdown.adapter.setSelectedId(dropdown.selectedProfessional.id);
                    dropdown.listener.onProfessionalSelected(dropdown.selectedProfessional);
                }
            }
        });
    }

    private void createAdapter() {
        adapter = new ProfessionalAdapter(context, professionals);
        // Applies a selection made through selectProfessional before setup ran; a selection with a
        // null or empty id leaves no row highlighted.
        if (selectedProfessional != null && !StringUtils2.isNullOrEmpty(selectedProfessional.id)) {
            adapter.setSelectedId(selectedProfessional.id);
        }
    }

    public void setProfessionals(List<YGProfessional> professionals) {
        // A null or empty list is ignored, so the adapter keeps what it showed before instead of
        // being cleared.
        if (professionals != null && professionals.size() > 0) {
            adapter.setProfessionals(professionals);
        }
    }

    public void selectProfessional(YGProfessional professional) {
        if (professional != null) {
            selectedProfessional = professional;
            // Before setup there is no adapter yet, so the choice is kept only in
            // selectedProfessional and applied later by createAdapter.
            if (adapter != null) {
                adapter.setSelectedId(professional.id);
            }
        }
    }

    /**
     * When the popup is closed this opens it and flips the arrow up; when it is open this only
     * dismisses it and leaves the arrow to the dismiss callback.
     */
    public void toggle() {
        if (!popup.isShowing()) {
            final int sdk = Build.VERSION.SDK_INT;
            // From API 24 on, the popup is placed at an absolute position below the line view
            if (sdk > Build.VERSION_CODES.M) {
                int[] pos = new int[2];
                lineView.getLocationOnScreen(pos);
                final int lineTop = pos[1];
                final int popupY = lineTop + lineView.getHeight();
                // On API 25 the popup height is set to the space left below the line. With a
                // 1920-pixel display and a line whose top is at 300 and whose height is 2, popupY
                // is 302 and the popup gets 1618 pixels.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int height = wm.getDefaultDisplay().getHeight();
                    popup.setPopupHeight(height - popupY);
                }
                popup.showAtLocation(lineView, Gravity.NO_GRAVITY, 0, popupY);
            } else {
                popup.showDropDown(lineView);
            }
            expandName();
        } else {
            popup.dismiss();
        }
    }

    void collapseName() {
        styleNameCollapsed(nameView);
    }

    private void expandName() {
        styleNameExpanded(nameView);
    }

    /**
     * Both styles use the same text colour, so the two states differ only in the arrow drawable on
     * the right.
     */
    private void styleNameCollapsed(TextView name) {
        if (name != null) {
            name.setTextColor(context.getResources().getColor(R.color.choice_name_selected));
            name.setCompoundDrawables(null, null, downArrow, null);
        }
    }

    private void styleNameExpanded(TextView name) {
        if (name != null) {
            name.setTextColor(context.getResources().getColor(R.color.choice_name_selected));
            name.setCompoundDrawables(null, null, upArrow, null);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public interface SelectionListener {
        void onProfessionalSelected(YGProfessional professional);
    }
}
