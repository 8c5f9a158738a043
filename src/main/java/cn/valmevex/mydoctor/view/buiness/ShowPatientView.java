/*
 * A patient card switches among three layouts: a prompt to select a patient, an info panel, and
 * the info panel plus a change link. The mode field picks the layout, and dispatchState runs the
 * matching show method. The mode is set in three ways: refresh derives it from whether a patient
 * is held, showPatient forces info, and a PatientHolder event received on the main thread stores
 * its patient and enters change mode. The view listens on the default EventBus only while it is
 * attached to a window. The select and change links both open the same patient list screen.
 */
package cn.valmevex.mydoctor.view.buiness;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.booking.PatientHolder;
import cn.valmevex.mydoctor.model.YGPatient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowPatientView extends FrameLayout {

    // Display modes of this view
    private static final int SHOW_PATIENT = 100;
    private static final int WAIT_SELECT = 101;
    private static final int CHANGE_ENABLE = 102;

    private YGPatient patient;

    private Context context;

    /**
     * Holds one of the three constants above and is read only by dispatchState. It changes through
     * refresh, showPatient, enterChangeMode, or the null-patient fallback in bindPatientInfo.
     */
    private int mode;

    private LinearLayout selectLayout;
    private RelativeLayout infoLayout;
    private LinearLayout changeLayout;

    private TextView titleView;
    private TextView nameTitleView;
    private TextView nameView;
    private TextView phoneTitleView;
    private TextView phoneView;
    private TextView idTitleView;
    private TextView idNumView;

    public ShowPatientView(Context context) {
        this(context, null);
    }

    public ShowPatientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowPatientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        inflateLayout();
        bindListeners();
        refresh();
    }

    private void inflateLayout() {
        LinearLayout rootLayout;

        // Removes any earlier children before the new root is added, so the frame holds a single
        // inflated layout.
        removeAllViews();
        rootLayout = (LinearLayout) View.inflate(context, R.layout.v_show_patient, null);

        titleView = (TextView) rootLayout.findViewById(R.id.tv_appointment_message_title);
        selectLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_show_patient_select_patient);
        infoLayout = (RelativeLayout) rootLayout.findViewById(R.id.rl_patient_info);
        nameTitleView = (TextView) rootLayout.findViewById(R.id.tv_show_patient_name_title);
        nameView = (TextView) rootLayout.findViewById(R.id.tv_show_patient_name);
        phoneTitleView = (TextView) rootLayout.findViewById(R.id.tv_show_patient_phone_title);
        phoneView = (TextView) rootLayout.findViewById(R.id.tv_show_patient_phone);
        idTitleView = (TextView) rootLayout.findViewById(R.id.tv_show_patient_id_title);
        idNumView = (TextView) rootLayout.findViewById(R.id.tv_show_patient_id_num);
        changeLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_show_patient_change_patient);

        addView(rootLayout);
    }

    private void bindListeners() {
        selectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatientList();
            }
        });
        changeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatientList();
            }
        });
    }

    public void refresh() {
        // The mode comes only from whether a patient is set. So after change mode, a refresh
        // returns to the plain info panel and hides the change link.
        mode = (this.patient != null) ? SHOW_PATIENT : WAIT_SELECT;
        dispatchState();
    }

    /**
     * Any mode value outside the three constants changes nothing on screen.
     */
    private void dispatchState() {
        switch (mode) {
            case SHOW_PATIENT:
                showPatientInfo();
                break;
            case WAIT_SELECT:
                showSelectPrompt();
                break;
            case CHANGE_ENABLE:
                showChangeState();
                break;
            default:
                break;
        }
    }

    /**
     * With no patient, this falls back to the select prompt and dispatches again, so
     * showPatient(null) or change mode without a patient ends on the prompt. The recursion stops
     * there because showSelectPrompt never calls back here. Phone and ID are shown through the
     * patient's encode methods, not as raw values.
     */
    private void bindPatientInfo() {
        if (this.patient == null) {
            mode = WAIT_SELECT;
            dispatchState();
        } else {
            nameView.setText(patient.name);
            phoneView.setText(patient.getEncodePhoneNum());
            idNumView.setText(patient.getEncodeIDCode());
        }
    }

    /**
     * Hides both links and shows only the info panel.
     */
    private void showPatientInfo() {
        selectLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.v_show_patient_title);
        bindPatientInfo();
    }

    private void showSelectPrompt() {
        selectLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.GONE);
        titleView.setText(R.string.v_show_patient_title_select);
    }

    /**
     * Matches showPatientInfo except that the change link stays visible.
     */
    private void showChangeState() {
        selectLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        changeLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.v_show_patient_title);
        bindPatientInfo();
    }

    /**
     * Only stores the patient and does not redraw. Call refresh or showPatient afterwards so the
     * screen follows the new value.
     */
    public void setPatient(YGPatient patient) {
        this.patient = patient;
    }

    public YGPatient getPatient() {
        return patient;
    }

    public void showPatient(YGPatient patient) {
        setPatient(patient);
        mode = SHOW_PATIENT;
        dispatchState();
    }

    public void enterChangeMode() {
        mode = CHANGE_ENABLE;
        dispatchState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the bus from holding this view
        // once it leaves the window. Events posted while it is detached are not received.
        EventBus.getDefault().register(this) ;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this) ;
    }

    /**
     * Delivered on the main thread because the handler changes views. A null holder is ignored,
     * and a holder with a null patient ends on the select prompt through bindPatientInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectPatientEvent(PatientHolder holder) {
        if (holder != null) {
            setPatient(holder.getPatient());
            enterChangeMode();
        }
    }

    public void openPatientList() {
        Intent intent;

        if (context != null) {
            intent = new Intent(context, PatientListActivity.class);
            // The list screen receives the type value 3 under key_type.
            intent.putExtra("key_type", 3);
            context.startActivity(intent);
        }
    }
}
