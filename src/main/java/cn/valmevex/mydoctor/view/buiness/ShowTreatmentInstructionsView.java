/*
 * An instructions block embeds a customer phone number into a string resource, colours the number,
 * and dials it when tapped, but only while a number is known. loadInfo fetches the number, formats
 * the text, and hands it to setHighlightedText. setInfo either replaces the text with
 * caller-supplied wording and turns dialing off, or restores the default text when given null or
 * an empty string.
 */
package cn.valmevex.mydoctor.view.buiness;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.utils.analytics.CustomerPhone;

import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

public class ShowTreatmentInstructionsView extends FrameLayout {

    private Context context;

    private String customerPhone;
    /**
     * Gates the dial click. It is true only after loadInfo finds a non-empty number, and setInfo
     * clears it when custom text is set.
     */
    private boolean hasInfo;

    private TextView titleView;
    private TextView infoView;

    public ShowTreatmentInstructionsView(Context context) {
        this(context, null);
    }

    public ShowTreatmentInstructionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowTreatmentInstructionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        inflateLayout();
        bindListeners();
        loadInfo();
    }

    private void inflateLayout() {
        RelativeLayout rootLayout;

        rootLayout = (RelativeLayout) View.inflate(context, R.layout.v_show_treatment_instructions, null);

        titleView = (TextView) rootLayout.findViewById(R.id.tv_show_treatment_instructions_title);
        infoView = (TextView) rootLayout.findViewById(R.id.tv_show_treatment_instructions_info);

        addView(rootLayout);
    }

    private void bindListeners() {
        infoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasInfo) {
                    DialUtil.dialNumber(context, customerPhone);
                }
            }
        });
    }

    private void loadInfo() {
        String text;
        String highlight;

        customerPhone = CustomerPhone.getCustomerPhone(context);
        hasInfo = !StringUtils2.isNullOrEmpty(customerPhone);
        // A null number becomes an empty string so the formatted resource does not contain the
        // word null. An empty highlight then makes setHighlightedText show plain text.
        customerPhone = hasInfo ? customerPhone : "";

        text = context.getResources().getString(R.string.v_show_treatment_instructions_info, customerPhone);
        highlight = customerPhone;
        setHighlightedText(text, highlight);
    }

    public void setInfo(String text) {
        if (StringUtils2.isNullOrEmpty(text)) {
            loadInfo();
        } else {
            // Custom text carries no number, so dialing is turned off. The old customerPhone stays
            // stored but goes unused while hasInfo is false.
            hasInfo = false;
            infoView.setText(text);
        }
    }

    private void setHighlightedText(String text, String highlightedString) {
        SpannableStringBuilder style;
        ForegroundColorSpan colorSpan;
        int index;

        // Falls back to plain text when there is nothing to colour or the highlight is absent.
        // This means indexOf below always finds a position of zero or more.
        if (StringUtils2.isNullOrEmpty(highlightedString) || !text.contains(highlightedString)) {
            infoView.setText(text);
            return;
        }
        style = new SpannableStringBuilder(text);
        colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.other_tint_color));
        // Only the first occurrence is coloured. For example, with the text "Call 400 now" and the
        // highlight "400", the index is 5 and the span covers 5 to 8.
        index = text.indexOf(highlightedString);
        style.setSpan(
                colorSpan,
                index,
                index + highlightedString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        infoView.setText(style);
    }
}
