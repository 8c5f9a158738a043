/*
 * Shows one patient in a list and decides what a tap does, from the list's choice mode and the
 * mode number given at construction. Outside single-choice mode a tap opens the patient editor for
 * result, with a mode extra picked from mode. In single-choice mode, mode 2 opens the ask service
 * with the patient's birthday and sex. Other modes either send the patient to the editor when
 * idCode is empty, or hand the patient back by activity result and event. bindView builds a sex
 * and age label and picks an edit label or arrow icon by the same choice mode and mode.
 */
package cn.valmevex.mydoctor.cell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.patient.EditPatientDetailActivity;
import cn.valmevex.mydoctor.activity.web.ChunYuActivity;
import cn.valmevex.mydoctor.booking.PatientHolder;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.LoginChecker;

import com.valmevex.yuguolibrary.text.StringUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * Cell for patient.
 */
public class PatientCell extends ListViewCell<YGPatient> {
    /**
     * Looked up again on each bind rather than kept from construction.
     */
    private  ImageView sexIcon;
    /**
     * Only its choice mode is read, both to route taps and to pick the trailing view.
     */
    private ListView listView;
    /**
     * Values 1, 2 and 3 are tested; any other value falls to the default branches.
     */
    private int mode;

    public PatientCell(Context context, ListView list_patient, int mode) {
        super(context);
        this.listView = list_patient;
        this.mode = mode;
    }

    @Override
    public void onItemClick() {

        // Mode 3 sends editor mode 102, mode 2 sends 104 and any other mode sends 101, all with
        // request code 110.
        if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
            if(mode == 3){
                Intent intent = new Intent(context, EditPatientDetailActivity.class);
                intent.putExtra("key_patient", entity);
                intent.putExtra("key_mode", 102);
                startActivityForResult(intent, 110);

            }else if(mode == 2){
                Intent intent = new Intent(context, EditPatientDetailActivity.class);
                intent.putExtra("key_patient", entity);
                intent.putExtra("key_mode", 104);
                startActivityForResult(intent, 110);

            } else {

                Intent intent = new Intent(context, EditPatientDetailActivity.class);
                intent.putExtra("key_patient", entity);
                intent.putExtra("key_mode", 101);
                startActivityForResult(intent, 110);
            }
        } else {//直接在同级跳转或者抛异步
            if(mode == 2){
                RequestParams params = new RequestParams();
                params.put("birthday",DateUtils.formatDateIso(entity.birth));
                // Sex is "0" only for the exact string "FEMALE". Any other gender value, null
                // included, sends "1".
                params.put("sex","FEMALE".equals(entity.gender)? String.valueOf(0):String.valueOf(1));
                LoginChecker.checkLoginAndStart(context, "/chunyu/ask_service", params,false,true,ChunYuActivity.class);
            } else {
                if (StringUtils2.isNullOrEmpty(entity.idCode)) {
                    Intent intent = new Intent(context, EditPatientDetailActivity.class);
                    intent.putExtra("key_patient", entity);
                    intent.putExtra("key_mode", 102);
                    // Request code 111 rather than 110 lets the caller tell this path, a patient
                    // with no idCode, apart from plain editing.
                    startActivityForResult(intent, 111);
                } else {
                    // The patient is handed back in two ways: as the activity result under
                    // "response_patient_key", and as a PatientHolder event. This needs
                    // context to be an Activity.
                    Activity activity = (Activity) context;
                    Intent data = new Intent();
                    data.putExtra("response_patient_key", entity);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    EventBus.getDefault().post(new PatientHolder(entity));
                }
            }
        }
    }

    @Override
    public void bindView() {
        sexIcon = (ImageView) findView(R.id.iv_patient_sex);
        setText(R.id.tv_patient_name, entity.name);
        // A null birth leaves all three values 0. The else branch then shows "0" in the month
        // format with the baby wording.
        int[] date = new int[3];
        if (entity.birth != null) {
            date = DateUtils.getDateDiff(entity.birth);
        }
        String ageStr = "";
        String modeTextStr = "";
        // date[0] above zero uses the year format with date[0]. Otherwise date[1] goes into the
        // month format. For example, values {0, 7, x} produce the month text with 7.
        if (date[0] > 0) {
            ageStr = String.format(context.getResources().getString(R.string.patient_age_year), date[0] + "");
            modeTextStr = entity.isMale()?context.getResources().getString(R.string.male):
                    context.getResources().getString(R.string.female);
            modeTextStr = String.format(context.getResources().getString(R.string.patient_age_man), modeTextStr);
        } else {
            ageStr = String.format(context.getResources().getString(R.string.patient_age_month), date[1] + "");
            modeTextStr = entity.isMale()?context.getResources().getString(R.string.male):
                    context.getResources().getString(R.string.female);
            modeTextStr = String.format(context.getResources().getString(R.string.patient_age_baby),  modeTextStr);
        }
        setText(R.id.tv_patient_age, String.format(context.getResources().getString(R.string.patient_age), modeTextStr, ageStr));

        if (entity.isMale()) {
            sexIcon.setImageResource(R.drawable.male);
        } else {
            sexIcon.setImageResource(R.drawable.female);
        }

        // 根据不同情况，来进行显示(编辑或者»)
        if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
            if(mode == 1){
                hideView(R.id.iv_cell);
                showView(R.id.tv_edit);
            } else {
                showView(R.id.iv_cell);
                hideView(R.id.tv_edit);
            }
        } else {
            showView(R.id.tv_edit);
        }
    }
}
