/*
 * Shows a form for adding, editing or deleting a patient record, with the behaviour chosen by an
 * integer mode read from the launching Intent. initData binds the views and input filters, and
 * initListeners then reads the patient and mode, sets the title bar, optionally fills the fields
 * and wires the submit button to either the create path or the update path. Both submit paths run
 * validateInput, build a fresh YGPatient from the field text and send it to the patients endpoint,
 * finishing with RESULT_OK on success. In edit modes the card and phone fields show masked text,
 * and the raw values are kept in editedIdCode and editedPhone until submit unmasks them.
 */
package cn.valmevex.mydoctor.activity.patient;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.booking.PatientHolder;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGIDCard;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.IdCardUtils;
import cn.valmevex.mydoctor.utils.tools.AtSignInputFilter;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class EditPatientDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Gender currently chosen: label is the displayed string and genderCode the value sent to the
     * server. Seeded in initListeners from the incoming patient, or male when there is none.
     */
    private GenderOption gender;

    /**
     * Patient passed in under key_patient, null when adding. The edit paths use its fields as the
     * baseline for change detection and for restoring masked fields.
     */
    private YGPatient patient;
    /**
     * Screen variant from key_mode, defaulting to 100. Modes 100, 103 and 105 wire the create path
     * and 101, 102 and 104 the update path. 102 and 103 make phone and card required in
     * validateInput, and 104 and 105 hide both fields.
     */
    private int mode;
    /**
     * Raw ID code last typed in the card field, saved when that field loses focus so the field
     * itself can show the masked form. Null until the first such blur.
     */
    private String editedIdCode;
    /**
     * Raw phone number, kept the same way as editedIdCode.
     */
    private String editedPhone;

    private ScrollView scrollView;
    private TextView infoText;
    private EditText cardInput;
    private EditText nameInput;
    private EditText phoneInput;
    private TextView sexText;
    private TextView birthdayText;
    private TextView errorText;
    private Button submitButton;

    private LinearLayout phoneLayout;
    private LinearLayout cardLayout;

    /**
     * One layout serves every mode; initListeners relabels or hides parts of it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.a_add_patient;
    }
    @Override
    protected void initViews() {

    }
    @Override
    protected void initData() {
        scrollView = (ScrollView)findViewById(R.id.scl_edit_patient);
        infoText = (TextView)findViewById(R.id.tv_add_patient_info);
        sexText = (TextView)findViewById(R.id.tv_patient_sex);
        birthdayText = (TextView)findViewById(R.id.tv_patient_birthday);
        nameInput = (EditText)findViewById(R.id.edt_patient_name);
        cardInput = (EditText)findViewById(R.id.edt_patient_card);
        phoneInput = (EditText)findViewById(R.id.edt_patient_phone);
        errorText = (TextView)findViewById(R.id.tv_error_message);
        submitButton = (Button)findViewById(R.id.btn_patient);

        phoneLayout = (LinearLayout)findViewById(R.id.ll_phone);
        cardLayout = (LinearLayout)findViewById(R.id.ll_card);
        // Phone keeps only the two custom filters. Name adds a 20-character cap, so longer input
        // is cut to 20.
        InputFilter[] phoneFilters = new InputFilter[] {
                new EmojiInputFilter(),
                new AtSignInputFilter()
        };

        InputFilter[] nameFilters = new InputFilter[] {
                new EmojiInputFilter(),
                new AtSignInputFilter(),
                new InputFilter.LengthFilter(20)
        };

        // AllCaps upper-cases letters as they are entered, so an ID code typed with a lowercase x
        // reaches validation with an uppercase X.
        InputFilter[] idFilters = new InputFilter[] {
                new EmojiInputFilter(),
                new AtSignInputFilter(),
                new InputFilter.AllCaps()
        };
        nameInput.setFilters(nameFilters);

        phoneInput.setFilters(phoneFilters);

        cardInput.setFilters(idFilters);

        // Any touch on the scroll area hides the keyboard and clears focus. Clearing focus fires
        // the card and phone listeners, which re-mask their text. Returning false leaves the
        // event to the scroll view's own touch handling, so the form still scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                clearInputFocus();
                return false;
            }
        });

        // Only name and card are forced to one line here; the phone field keeps its layout
        // setting.
        nameInput.setSingleLine();
        cardInput.setSingleLine();

        // Sex and birthday are picked through dialogs, dispatched by view id in this activity's
        // onClick.
        sexText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
    }
    @Override
    protected void initListeners() {
        // Uses the views bound in initData, so initData must have run first.
        Intent intent = getIntent();
        patient = intent.getParcelableExtra("key_patient");
        mode = intent.getIntExtra("key_mode", 100);

        // The initial label must equal what sexText shows, because the submit paths copy
        // genderCode only when the two strings match.
        if(patient == null)
            gender = new GenderOption(getResources().getString(R.string.male), "MALE");
        else
            gender = new GenderOption(
                    patient.isMale() ? getString(R.string.male) : getString(R.string.female),
                    patient.isMale() ? "MALE" : "FEMALE");

        // A mode not listed here, or 101 or 102 without a patient, leaves the submit button with
        // no click listener.
        if(mode == 100) {
            setAddTitle();
            setupAddButton();
        } else if(mode == 103) {
            setAddTitle();
            setupAddButton();
            //预约的时候，输入身份证号再加手机号
            cardInput.setHint(R.string.patient_card_appointment_hint);
            phoneInput.setHint(R.string.patient_phone_appointment_hint);

        } else if (mode == 101 && patient != null) {
            // Mode 101: the title bar gets a cancel label and a trash icon, and the fields start
            // filled with card and phone masked.
            setupEditTitleBar();
            fillPatientData();
            setupUpdateButton();
        } else if (mode == 102 && patient != null) {
            // Mode 102: edit with phone and card required. On success the updated patient is
            // handed back to the caller; see finishWithPatient.
            setupHints();
            setEditTitle();
            fillPatientData();
            setupSaveButton();
            //预约的时候，输入身份证号再加手机号
            cardInput.setHint(R.string.patient_card_appointment_hint);
            phoneInput.setHint(R.string.patient_phone_appointment_hint);
        } else if(mode == 105) {
            setAddTitle();
            setupAddButton();
            phoneLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
        }else if (mode == 104) {
            // Same as 101 with phone and card hidden. The hidden fields still hold the filled
            // values, and submitEditedPatient reads them as usual.
            setupEditTitleBar();
            fillPatientData();
            setupUpdateButton();
            phoneLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
        }
    }

    private void setAddTitle() {
        navigationBar.applyDefaultStyle();
        navigationBar.setTitle(getResources().getString(R.string.patient_add_patient));
    }

    private void setupAddButton() {
        submitButton.setBackgroundResource(R.drawable.patient_add_btn_bg);
        submitButton.setText(getResources().getString(R.string.patient_edit_and_add_finish));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPatient();
            }
        });
    }

    /**
     * Reads the field text, validates it and posts a new YGPatient. The birth date is parsed back
     * from the ISO text that the birthday picker wrote.
     */
    private void submitNewPatient() {
        String name = nameInput.getText().toString().trim();
        String card = cardInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String gender = sexText.getText().toString().trim();
        String birth = birthdayText.getText().toString().trim();

        if (!validateInput(name, card, phone, gender, birth))
            return;

        YGPatient patient = new YGPatient();
        patient.name = name;
        patient.idCode = card;
        patient.phone = phone;
        // Gender is copied only when the shown label matches the tracked option; otherwise
        // YGPatient keeps its own default.
        if (this.gender.label.equals(gender))
            patient.gender = this.gender.genderCode;
        patient.birth = DateUtils.parseDate(birth);

        // The spinner is dismissed in both callbacks, so a failed request leaves the form open for
        // another attempt.
        showCancelableLoading(true);
        new ApiRequest3("/user/patients", patient, new HttpResponseHandler<YGPatient>() {
            @Override
            public void handleData(YGPatient data) {
                dismissLoading();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * Used by mode 102. It has the same look and label as the add button but submits an update.
     */
    private void setupSaveButton() {
        submitButton.setBackgroundResource(R.drawable.patient_add_btn_bg);
        submitButton.setText(this.getResources().getString(R.string.patient_edit_and_add_finish));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEditedPatient();
            }
        });
    }

    /**
     * A patient without an ID code gets a red tip in the info line. The card and phone hints turn
     * red in either case.
     */
    private void setupHints() {
        if(patient != null && StringUtils2.isNullOrEmpty(patient.idCode)) {
            infoText.setText(getResources().getString(R.string.patient_edit_and_add_schedule_tip));
            infoText.setTextColor(getResources().getColor(R.color.red));
        }
        cardInput.setHintTextColor(getResources().getColor(R.color.red));
        phoneInput.setHintTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Title bar for modes 101 and 104: the left label goes back, and the right trash icon asks for
     * confirmation before deleting.
     */
    private void setupEditTitleBar() {
        navigationBar.setTitle(getResources().getString(R.string.patient_edit_patient));
        navigationBar.setLeftLabel(getString(R.string.cancel));
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 删除就诊人按钮
        navigationBar.setRightIcon(R.drawable.trash);
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showOrdinaryDialog(context, "",
                        getResources().getString(R.string.patient_dialog_delete_info),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.confirm),
                        true,
                        new DialogHelper.ActionListener() {
                            @Override
                            public void onAction(int actionKey) {
                                // Only action key 1 deletes; any other key closes the dialog
                                // without a request.
                                if (actionKey == 1) {
                                    deletePatient();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Fills the fields from patient, with card and phone masked, then installs focus listeners
     * that swap between the masked display and empty editable text. Requires patient to be
     * non-null.
     */
    private void fillPatientData() {
        nameInput.setText(patient.name);
        cardInput.setText(patient.convertCard());
        phoneInput.setText(patient.convertPhone());
        sexText.setText(patient.isMale() ?
                context.getResources().getString(R.string.male) : context.getResources().getString(R.string.female));
        if(patient.birth != null) birthdayText.setText(DateUtils.formatDateIso(patient.birth));

        // Fires on both gaining and losing focus: it trims the name, or puts the stored name back
        // when the field is left empty.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText)v;
                String name = editText.getText().toString().trim();
                if(!StringUtils2.isNullOrEmpty(name)) {
                    editText.setText(name);
                } else {
                    editText.setText(patient.name);
                }
            }
        });

        cardInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText)v;
                String card = editText.getText().toString().trim();
                // Gaining focus clears the masked text, so the user types the whole number again
                // rather than editing around the asterisks.
                if(hasFocus) {
                    editText.setText("");
                } else {
                    // On blur, typed text is kept raw in editedIdCode and shown masked. An empty
                    // field falls back to the stored code, so leaving it blank sets editedIdCode
                    // to patient.idCode and shows convertCard.
                    if(!StringUtils2.isNullOrEmpty(card)) {
                        editedIdCode = card;
                        editText.setText(StringUtils2.maskIdCard(card));
                    } else {
                        editedIdCode = patient.idCode;
                        editText.setText(patient.convertCard());
                    }
                }
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText)v;
                // Same swap as the card field, using editedPhone and the phone masks.
                if(hasFocus) {
                    editText.setText("");
                } else {
                    String phone = editText.getText().toString().trim();
                    if(!StringUtils2.isNullOrEmpty(phone)) {
                        editedPhone = phone;
                        editText.setText(StringUtils2.maskPhone(phone));
                    } else {
                        editedPhone = patient.phone;
                        editText.setText(patient.convertPhone());
                    }
                }
            }
        });
    }

    private void setEditTitle() {
        navigationBar.applyDefaultStyle();
        navigationBar.setTitle(getResources().getString(R.string.patient_edit_patient));
    }

    private void setupUpdateButton() {
        submitButton.setBackgroundResource(R.drawable.patient_add_btn_bg);
        submitButton.setText(this.getResources().getString(R.string.patient_edit_update));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEditedPatient();
            }
        });
    }

    /**
     * Builds the update from the field text, substituting raw values for any field still masked.
     * For example, if the phone field was never focused, it still holds masked text and
     * editedPhone is null, so patient.phone is sent unchanged.
     */
    private void submitEditedPatient() {
        String name = nameInput.getText().toString().trim();
        String card = cardInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();

        // Prefer the raw value saved at the last blur, and fall back to the stored value when
        // there was none.
        String idCode = StringUtils2.isNullOrEmpty(editedIdCode) ? patient.idCode : editedIdCode;
        String edited_phone = StringUtils2.isNullOrEmpty(editedPhone) ? patient.phone : editedPhone;
        // 由于有掩码，如果包含'*'，那么这个信息没有改变
        phone = phone.contains("*") ? edited_phone : phone;
        card = card.contains("*") ? idCode : card;
        String gender = sexText.getText().toString().trim();
        String birth = birthdayText.getText().toString().trim();

        if (!validateInput(name, card, phone, gender, birth))
            return;

        // A fresh object carries only the form fields plus the original id used in the request
        // path.
        YGPatient updatedPatient = new YGPatient();
        updatedPatient.name = name;
        updatedPatient.idCode = card;
        updatedPatient.phone = phone;
        updatedPatient.id = patient.id;
        updatedPatient.birth = DateUtils.parseDate(birth);
        if (this.gender.label.equals(gender))
            updatedPatient.gender = this.gender.genderCode;

        showCancelableLoading(true);
        // On success, finishWithPatient receives the patient returned by the server, not the one
        // submitted.
        new ApiUpdateRequest("/user/patients/:id", updatedPatient.id, updatedPatient, new HttpResponseHandler<YGPatient>() {
            @Override
            public void handleData(YGPatient data) {
                dismissLoading();
                finishWithPatient(data);
                finish();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * Only mode 102 with a non-null response returns the patient under response_patient_key and
     * posts a PatientHolder on the EventBus. Other modes, and a null response, set a bare
     * RESULT_OK.
     */
    private void finishWithPatient(YGPatient updatedPatient) {
        if(mode == 102 && updatedPatient != null) {
            Intent intent = new Intent();
            intent.putExtra("response_patient_key", updatedPatient);
            setResult(Activity.RESULT_OK, intent);
            // publish notification
            EventBus.getDefault().post(new PatientHolder(updatedPatient));
        } else {
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Sends a delete for patient.id. Success closes the screen with RESULT_OK and no data, the
     * same result the add path gives.
     */
    final void deletePatient() {
        showCancelableLoading(true);
        new DeleteRequest("/user/patients/:id", patient.id, new HttpResponseHandler() {
            @Override
            public void handleData(Object data) {
                dismissLoading();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * Returns true when the form may be sent. On failure it writes one message to errorText,
     * checking name, gender, birth, phone and card in that order, so only the first problem is
     * shown.
     */
    private boolean validateInput(String name, String card, String phone, String gender, String birth) {

        // No-change shortcut: in mode 101, or in 102 with a card present, if every field equals
        // the stored patient the screen just closes and no request is sent. Gender compares as
        // FEMALE only when the label maps to FEMALE, and as MALE otherwise. A null stored birth
        // never counts as unchanged.
        if ((mode == 101 || (mode == 102 && !StringUtils2.isNullOrEmpty(card)))
                && patient.name.equals(name)
                && isSameIdCode(card)
                && patient.phone.equals(phone)
                && patient.gender.equals("FEMALE".equals(this.gender.toGenderCode(gender)) ? "FEMALE" : "MALE")
                && patient.birth != null
                && patient.birth.compareTo(DateUtils.parseDate(birth)) == 0) {
            finish();
            return false;
        }
        // A name must also pass isValidName, so "123" or a name containing a space is rejected
        // here.
        if (StringUtils2.isNullOrEmpty(name) || !isValidName(name)) {
            errorText.setText(getResources().getString(R.string.patient_error_name_tip));
            return false;
        }
        if (StringUtils2.isNullOrEmpty(gender)) {
            errorText.setText(getResources().getString(R.string.patient_error_sex_tip));
            return false;
        }
        if (StringUtils2.isNullOrEmpty(birth)) {
            errorText.setText(getResources().getString(R.string.patient_error_birthday_tip));
            return false;
        }
        // Phone is required only in modes 102 and 103. In other modes an empty phone passes, but
        // any non-empty one must pass isPhoneNumber.
        if(StringUtils2.isNullOrEmpty(phone)) {
            if(mode == 102
                    || mode == 103) {
                errorText.setText(getResources().getString(R.string.patient_error_phone_tip));
                return false;
            }
        } else {
            if(!StringUtils2.isPhoneNumber(phone)) {
                errorText.setText(getResources().getString(R.string.patient_error_phone_tip));
                return false;
            }
        }

        // Card follows the same rule, and a non-empty card must parse and be marked true by
        // IdCardUtils.
        if (StringUtils2.isNullOrEmpty(card)) {
            if(mode == 102
                    || mode == 103) {
                errorText.setText(getResources().getString(R.string.patient_error_card_tip));
                return false;
            }
        } else {
            YGIDCard card_info = IdCardUtils.parseIdCard(card);
            if(card_info == null || !card_info.isTrue) {
                errorText.setText(getResources().getString(R.string.patient_error_card_tip));
                return false;
            }
        }

        // Clears any message left by an earlier failed attempt.
        errorText.setText("");
        return true;
    }

    /**
     * Treats an empty stored code and an empty card as equal; otherwise it is plain equality. A
     * stored null with card "" gives true, and a stored null with any non-empty card gives false.
     */
    private boolean isSameIdCode(String card) {
        return StringUtils2.isNullOrEmpty(patient.idCode) ? StringUtils2.isNullOrEmpty(card) ? true : card.equals(patient.idCode)
                : patient.idCode.equals(card);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_patient_sex:
                showGenderPicker();
                break;
            case R.id.tv_patient_birthday:
                showBirthdayPicker();
                break;
        }
    }

    /**
     * Opens the dialog preselected on the current code. Action key 1 selects male and any other
     * key female. Code, label and sexText are updated together, so the label check at submit still
     * matches.
     */
    private void showGenderPicker() {
        if (gender != null) {
            DialogHelper.showGenderDialog(context, "MALE".equals(gender.genderCode), new DialogHelper.ActionListener() {
                        @Override
                        public void onAction(int actionKey) {
                            if (actionKey == 1) {
                                gender.genderCode = "MALE";
                                gender.label = context.getResources().getString(R.string.male);
                                sexText.setText(context.getResources().getString(R.string.male));
                            } else {
                                gender.genderCode = "FEMALE";
                                gender.label = context.getResources().getString(R.string.female);
                                sexText.setText(context.getResources().getString(R.string.female));
                            }
                        }
                    });

        }
    }

    /**
     * The initial date prefers the shown text, then the stored birth date, then 1 July 1985.
     * GregorianCalendar months start at 0, so month 6 is July.
     */
    private void showBirthdayPicker() {
        Calendar minDate = new GregorianCalendar(1900, 0, 1);
        Calendar defaultDate = new GregorianCalendar(1985, 6, 1);

        String birth = birthdayText.getText().toString().trim();
        Date date = null;
        if (!StringUtils2.isNullOrEmpty(birth)) {
            date = DateUtils.parseDate(birth);
        }
        else if (patient != null && patient.birth != null) {
            date = patient.birth;
        }
        else {
            date = defaultDate.getTime();
        }

        // Selectable dates run from 1 January 1900 to today. defaultDate does not limit the range.
        DialogHelper.showDatePickerDialog(context, minDate.getTime(), new Date(),
                date, new DialogHelper.DateListener() {
            @Override
            public void onDateSelected(Date date) {
                // Written in ISO form so that DateUtils.parseDate can read it back at submit.
                birthdayText.setText(DateUtils.formatDateIso(date));
            }
        });
    }

    /**
     * Clearing focus triggers the blur branch of each focus listener installed by fillPatientData.
     */
    private void clearInputFocus() {
        nameInput.clearFocus();
        phoneInput.clearFocus();
        cardInput.clearFocus();
    }

    /**
     * Accepts a name made only of ideographs U+4E00 to U+9FA5, Latin letters and digits, but not
     * one made only of digits. For example, "Li3" passes, "123" fails, "Li Ming" fails on the
     * space, and an empty string fails both tests.
     */
    private boolean isValidName(String name) {
        Pattern p = Pattern.compile("^[0-9]*$");
        Matcher m = p.matcher(name);
        boolean b1 = m.find();
        Pattern p1 = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9]+$");
        Matcher m1 = p1.matcher(name);
        boolean b = m1.find();
        return !b1 && b;
    }

    /**
     * Mutable pair of display label and gender code, updated in place by the gender picker.
     */
    private class GenderOption {
        public String label;
        public String genderCode;

        public GenderOption(String label, String genderCode) {
            this.label = label;
            this.genderCode = genderCode;
        }

        /**
         * Maps a displayed label back to MALE or FEMALE. Any other text gives an empty string,
         * which validateInput's comparison then treats as MALE.
         */
        public String toGenderCode(String gender) {
            String male = EditPatientDetailActivity.this.getResources().getString(R.string.male);
            String female = EditPatientDetailActivity.this.getResources().getString(R.string.female);

            if (male.equals(gender)) return "MALE";
            else if (female.equals(gender)) return "FEMALE";
            else return "";
        }
    }
}
