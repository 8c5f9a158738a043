/*
 * Shows one saved medical record and lets the user edit or delete it, switching one screen between
 * a read-only view and an edit form through the editMode flag. Every mode change goes through
 * updateLayout, which rebuilds the navigation bar and swaps widget visibility, and then either
 * fillRecordViews or bindEditForm fills the widgets. The imageItems list is shared by the image
 * grid, the gallery and camera results, image preview and saving. Saving writes the form back into
 * medicalRecord and hands it to MedicalRecordLoader. Deleting runs a chain of callbacks that count
 * finished steps in completedTasks; the local record is removed only once that count reaches
 * requiredTasks.
 */
package cn.valmevex.mydoctor.activity.medicalrecord;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.adapter.DiseaseSearchAdapter;
import cn.valmevex.mydoctor.adapter.MedicalRecordImageAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cloud.ApiCallback;
import cn.valmevex.mydoctor.cloud.CloudSync;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.model.YGMedicalRecordItem;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.ExpandableTextHelper;
import cn.valmevex.mydoctor.utils.FileUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.tools.ConfigItem;
import cn.valmevex.mydoctor.view.multipleimagepick.activity.GalleryActivity;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.c.a.d.l;
import com.c.a.d.q;
import com.chinaway.framework.swordfish.network.http.s;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.Paginator;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诊疗记录详情
 */
public class MedicalRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed both to the runtime permission check and to the request, so the result handler can
     * re-prompt for the same set.
     */
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    private ValmevexApplication app = ValmevexApplication.getInstance();
    /**
     * Set by openCamera just before the camera starts, and read back in onActivityResult for
     * request code 1, because the camera result intent does not carry the path.
     */
    private String photoPath;
    private YGUser currentUser3;
    /**
     * Medical-record id of the open record; it is passed to the image adapter so the adapter can
     * place its files.
     */
    private String recordId;

    /**
     * Server-side records fetched by loadRecordList and searched by findRecordById during
     * deletion; replaced wholesale on each fetch.
     */
    private List<YGMedicalRecord> allRecords = new ArrayList<YGMedicalRecord>();
    private YGMedicalRecord medicalRecord;
    /**
     * The single item that saving writes back to the record. Its images list is created in
     * initListeners, and collectItemImages clears and refills it on each save attempt.
     */
    YGMedicalRecordItem medicalRecordItem = new YGMedicalRecordItem();
    /**
     * Grid entries: label holds an image path and level a numeric state. View mode sets every
     * level to 105, edit mode to 104, and newly picked or captured images get 99. Only 101 and 104
     * pass collectItemImages; 101, 104 and 105 pass previewImages.
     */
    List<ConfigItem> imageItems = new ArrayList<ConfigItem>();
    /**
     * Only case 0 is handled by the gallery limit, addPickedImages and addCapturedImage; any other
     * value makes them add nothing.
     */
    private int pickMode = 0;  //0病例点击

    /**
     * Chooses the navigation bar set up by initViews and the widgets shown by updateLayout. Back
     * and the left bar button turn it off without saving.
     */
    private boolean editMode = false;
    ScrollView scrollView;
    TextView dateView;
    TextView diseaseView;
    private View descParent;
    EditText descEdit;
    TextView descTextView;
    ImageView descMoreImage;
    ExpandableTextHelper descExpander;
    GridView recordGrid;
    MedicalRecordImageAdapter imageAdapter;
    LinearLayout deleteLayout;
    DiseaseSearchAdapter diseaseAdapter;
    AutoCompleteTextView diseaseEdit;

    /**
     * Counts finished deletion steps (server, cloud); compared against requiredTasks in
     * deleteLocalRecord. It is never reset.
     */
    int completedTasks = 0;

    /**
     * Column count (pages) and spacing for the image grid, computed once per initViews call and
     * applied in updateLayout.
     */
    private Paginator.Page gridMetrics;

    /**
     * Last disease search, kept so a newer keystroke can cancel it while it is still running.
     */
    private ApiRequest diseaseRequest = null;

    /**
     * Layout resource inflated for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.a_medical_record_detail;
    }

    /**
     * Rebuilds the navigation bar for the current mode. updateLayout calls it again on every mode
     * switch, so the bar's title, label and listeners always follow editMode. In edit mode, left
     * discards form changes and returns to view mode, and the right label saves. In view mode,
     * left closes the screen and the right label enters edit mode.
     */
    @Override
    protected void initViews() {
        final MedicalRecordDetailActivity activity = this;
        initGridMetrics();

        if (editMode) {
            navigationBar.setTitle(context.getResources().getString(R.string.nav_title_edit_medical_record));
            navigationBar.hideRightLayout();
            navigationBar.setRightLabelText(context.getResources().getString(R.string.case_add_right_label));
            navigationBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLocalImages();
                    editMode = false;
                    fillRecordViews();
                }
            });
            navigationBar.setRightLabelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatService.onEvent(activity.context, "Case", "增加点击完成按钮的次数");
                    saveRecord();
                }
            });
        } else {
            navigationBar.setTitle(context.getResources().getString(R.string.nav_title_medical_record_detail));
            navigationBar.hideRightLayout();
            navigationBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MedicalRecordDetailActivity.this.finish();
                }
            });
            navigationBar.setRightLabelText(context.getResources().getString(R.string.case_edit_right_label));
            navigationBar.setRightLabelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editMode = true;
                    bindEditForm();
                }
            });
        }
    }
    /**
     * Looks up all the widgets. Each keystroke in the disease box starts a new server search.
     */
    @Override
    protected void initData() {
        scrollView = (ScrollView) findViewById(R.id.sv_medical_record);
        dateView = (TextView) findViewById(R.id.tv_date);
        diseaseView = (TextView) findViewById(R.id.tv_disease);
        descParent = findViewById(R.id.ll_desc_parent);
        descEdit = (EditText) findViewById(R.id.et_desc);
        descTextView = (TextView) findViewById(R.id.tv_desc);
        descMoreImage = (ImageView) findViewById(R.id.iv_detail_desc_more);
        recordGrid = (GridView) findViewById(R.id.gv_medical_record);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        diseaseEdit = (AutoCompleteTextView) findViewById(R.id.actv_disease);
        final MedicalRecordDetailActivity activity = this;
        diseaseEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                activity.searchDiseases(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        bindListeners();
    }


    /**
     * Reads the record id from the launching intent and loads that record; the widgets found in
     * initData must already exist here. It then attaches the disease suggestion adapter and
     * allocates the images list that collectItemImages later clears and refills.
     */
    @Override
    protected void initListeners() {
        currentUser3 = ValmevexApplication.getInstance().getCurrentUser();
        Intent intent = this.getIntent();
        if (intent != null) {
            String recordId = intent.getStringExtra("id");
            loadRecordById(recordId);
        }
        // Reads medicalRecord, so loadRecordById must have set it before this line.
        this.recordId = medicalRecord.medicalRecordId;

        diseaseAdapter = new DiseaseSearchAdapter(context);
        diseaseEdit.setAdapter(diseaseAdapter);
        final MedicalRecordDetailActivity activity = this;
        diseaseEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // auto complete view alwys focus, skipped when just attached.
                if (view instanceof AutoCompleteTextView) {
                    AutoCompleteTextView editText = (AutoCompleteTextView) view;
                    // The flag is cleared on any focus change, losing focus included, so only the
                    // very first event is ignored.
                    if (b && !activity.firstFocus) {
                        editText.showDropDown();
                    }
                    activity.firstFocus = false;
                }
            }
        });
        medicalRecordItem.images = new ArrayList<String>();
    }


    /**
     * An empty or null id loads nothing. If no record is stored under the id, the screen closes;
     * otherwise the record is shown in view mode.
     */
    private void loadRecordById(String id) {
        if (!StringUtils2.isNullOrEmpty(id)) {
            YGMedicalRecord record = MedicalRecordLoader.loadRecord(id);
            if (record == null) {
                this.finish();
            } else {
                medicalRecord = record;
                recordId = record.medicalRecordId;
                fillRecordViews();
            }
        }
    }

    /**
     * Renders the record read-only. updateLayout runs first, so visibility matches the mode even
     * when medicalRecord is null. A new ExpandableTextHelper is built on each call, so
     * descExpander always refers to the latest one, and the grid is rebuilt from the record.
     */
    private void fillRecordViews() {
        updateLayout();

        if (medicalRecord == null) return;
        // The same resource pattern is used to format, parse and validate dates, so the text in
        // dateView can round-trip through parseDateWithPattern on save.
        String formatStr = context.getResources().getString(R.string.medical_record_date_format_str);
        if (medicalRecord.date != null) {
            dateView.setText(DateUtils.formatDateWithPattern(medicalRecord.date, formatStr));
        }
        diseaseView.setText(medicalRecord.diseaseName);

        if (!StringUtils2.isNullOrEmpty(medicalRecord.desc)) {
            descTextView.setText(medicalRecord.desc);
        } else {
            // An empty description shows placeholder text here, while the helper below still
            // receives the raw desc value.
            descTextView.setText(context.getResources().getString(R.string.case_add_hint_desc_empty));
        }

        ExpandableTextHelper.ExpandListener expandListener = new ExpandableTextHelper.ExpandListener() {
            @Override
            public void onExpandChanged(boolean expand) {
                // When expanded, tapping the text collapses it again through the helper. When
                // collapsed, the more icon is hidden.
                if (expand) {
                    // expand mode
                    descTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            descExpander.toggle();
                        }
                    });
                } else {
                    // short mode
                    descMoreImage.setVisibility(View.GONE);
                }
            }
        };
        // Passes 5 and the listener along with the parent, text and icon views. Auto-scroll is
        // turned off straight after.
        descExpander = new ExpandableTextHelper(this, descParent, descTextView, descMoreImage, medicalRecord.desc, 5, expandListener);
        descExpander.setAutoScroll(false);
        refreshImageGrid();
    }

    /**
     * Fills the edit widgets from the record. An empty desc leaves whatever descEdit already
     * holds. The delete row only gets its click listener here, so deletion can only start from
     * edit mode.
     */
    private void bindEditForm() {
        updateLayout();

        if (medicalRecord == null) return;
        String formatStr = context.getResources().getString(R.string.medical_record_date_format_str);
        if (medicalRecord.date != null) {
            dateView.setText(DateUtils.formatDateWithPattern(medicalRecord.date, formatStr));
        }
        // Setting this text fires the TextWatcher, which starts a disease search for the current
        // name.
        diseaseEdit.setText(medicalRecord.diseaseName);

        if (!StringUtils2.isNullOrEmpty(medicalRecord.desc)) {
            descEdit.setText(medicalRecord.desc);
        }
        refreshImageGrid();
        deleteLayout.setOnClickListener(this);
    }

    /**
     * Shared first step of both render paths. It hides the keyboard, reapplies the navigation bar
     * through initViews (which also recomputes gridMetrics), scrolls to the top, and shows each
     * editor or its read-only counterpart according to editMode.
     */
    private void updateLayout() {
        hideSoftKeyboard();
        this.initViews();
        this.scrollView.smoothScrollTo(0, 0);

        //查看模式,编辑模式
        diseaseEdit.setVisibility(editMode ? View.VISIBLE : View.GONE);
        diseaseView.setVisibility(!editMode ? View.VISIBLE : View.GONE);
        descEdit.setVisibility(editMode ? View.VISIBLE : View.GONE);
        descParent.setVisibility(!editMode ? View.VISIBLE : View.GONE);

        deleteLayout.setVisibility(!editMode ? View.GONE : View.VISIBLE);
        // gridMetrics.pages is at least 1 after initGridMetrics, so the grid always gets a valid
        // column count.
        recordGrid.setNumColumns(gridMetrics.pages);
        recordGrid.setHorizontalSpacing(gridMetrics.spacing);
        recordGrid.setVerticalSpacing(gridMetrics.spacing);
    }

    /**
     * With no logged-in user, it opens the login screen and finishes, but still continues with an
     * empty user id. Edit mode reuses the adapter made by an earlier view-mode call and only
     * relabels items as 104. View mode rebuilds imageItems and the adapter from the record.
     */
    private void refreshImageGrid() {
        String userId = "";
        if (currentUser3 != null) {
            userId = currentUser3.id;
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
        if (editMode) {
            if (imageItems != null && imageItems.size() > 0) {
                for (int i = 0; i < imageItems.size(); i++) {
                    ConfigItem configItem = imageItems.get(i);
                    // Relabeling to 104 makes the existing images pass collectItemImages when the
                    // user saves.
                    configItem.level = 104;
                }
            }
            imageAdapter.setMode(2);
            imageAdapter.notifyDataSetChanged();
        } else {
            boolean isItemEmpty = true;
            String medicalRecordName = context.getResources().getString(R.string.case_medical_record);
            String prescriptionListName = context.getResources().getString(R.string.case_prescription_list);
            String examineReportName = context.getResources().getString(R.string.case_inspection_report);
            String feeListName = context.getResources().getString(R.string.case_fee_list);
            imageItems.clear();
            // Every named group is flattened into one grid in stored order, and all five branches
            // add the same way. Only a group whose name equals the medical-record string clears
            // isItemEmpty.
            if (medicalRecord.items != null && medicalRecord.items.size() > 0) {
                for (int itemIndex = 0; itemIndex < medicalRecord.items.size(); itemIndex++) {
                    YGMedicalRecordItem item = medicalRecord.items.get(itemIndex);
                    if (item != null && item.images != null && item.images.size() > 0) {
                        if (item.name.equals(medicalRecordName)) {
                            isItemEmpty = false;
                            for (int i = 0; i < item.images.size(); i++) {
                                ConfigItem configItem = new ConfigItem();
                                configItem.level = 105;
                                configItem.label = item.images.get(i);
                                imageItems.add(configItem);
                            }
                        } else if (item.name.equals(prescriptionListName)) {
                            for (int i = 0; i < item.images.size(); i++) {
                                ConfigItem configItem = new ConfigItem();
                                configItem.level = 105;
                                configItem.label = item.images.get(i);
                                imageItems.add(configItem);
                            }
                        } else if (item.name.equals(examineReportName)) {
                            for (int i = 0; i < item.images.size(); i++) {
                                ConfigItem configItem = new ConfigItem();
                                configItem.level = 105;
                                configItem.label = item.images.get(i);
                                imageItems.add(configItem);
                            }
                        } else if (item.name.equals(feeListName)) {
                            for (int i = 0; i < item.images.size(); i++) {
                                ConfigItem configItem = new ConfigItem();
                                configItem.level = 105;
                                configItem.label = item.images.get(i);
                                imageItems.add(configItem);
                            }
                        } else {  //其他名称
                            for (int i = 0; i < item.images.size(); i++) {
                                ConfigItem configItem = new ConfigItem();
                                configItem.level = 105;
                                configItem.label = item.images.get(i);
                                imageItems.add(configItem);
                            }
                        }
                    }
                }
            }
            // Record-level images are added only when no medical-record group was found. Example:
            // one prescription group with 2 images plus record images [a, b] gives 4 grid entries.
            // With a medical-record group present, a and b are skipped.
            if (isItemEmpty && medicalRecord.images != null && medicalRecord.images.size() > 0) {
                for (int i = 0; i < medicalRecord.images.size(); i++) {
                    ConfigItem configItem = new ConfigItem();
                    configItem.level = 105;
                    configItem.label = medicalRecord.images.get(i);
                    imageItems.add(configItem);
                }
            }

            imageAdapter = new MedicalRecordImageAdapter(this.context, userId, recordId, "MedicalRecord", medicalRecord.createdAt);
            imageAdapter.setMode(2);
            imageAdapter.setItems(imageItems);
            recordGrid.setAdapter(imageAdapter);

            final MedicalRecordDetailActivity activity = this;
            recordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position equal to the image count is the cell just past the last image. It
                    // switches to edit mode if needed and opens the image source dialog; any other
                    // position previews the images.
                    if (position == activity.imageItems.size()) {
                        if (!activity.editMode) {
                            activity.editMode = true;
                            activity.bindEditForm();
                        }
                        activity.pickMode = 0;
                        activity.showImageSourceDialog();
                    } else {
                        //进入查看相册
                        activity.previewImages(activity.imageItems, position);
                    }

                }
            });
        }
    }

    /**
     * Saving only proceeds when validateInput succeeds; that check has already copied the date,
     * disease and description into medicalRecord. The record's item list is then replaced, so a
     * saved record holds at most one item: the medical-record group collected from the grid.
     * Hospital, image and item lists are also stored as JSON strings beside the objects.
     */
    private void saveRecord() {
        if (this.validateInput()) {
            buildRecordItems();
            clearHospitalIfChanged();
            medicalRecord.synchronousDate = new Date();
            if (medicalRecord.ygHospital != null) {
                medicalRecord.hospitalJson = new com.google.gson.Gson().toJson(medicalRecord.ygHospital);
            }
            if (medicalRecord.images != null) {
                medicalRecord.imagesJSON = new com.google.gson.Gson().toJson(medicalRecord.images);
            }
            if (medicalRecord.items != null) {
                medicalRecord.itemsJSON = new com.google.gson.Gson().toJson(medicalRecord.items);
            }
            final MedicalRecordDetailActivity activity = this;
            MedicalRecordLoader.saveRecord(medicalRecord, new MedicalRecordLoader.RecordListListener() {
                @Override
                public void onSuccess() {
                    // On success, files not referenced by the saved items are pruned and the
                    // screen returns to view mode. The sync timestamp is recorded and a broadcast
                    // tells other screens the record changed.
                    ToastUtils.showSuccessToast(activity.context, activity.context.getResources().getString(R.string.medical_record_edit_success));
                    activity.saveLocalImages();
                    activity.editMode = false;
                    activity.fillRecordViews();
                    //时间戳
                    activity.app.recordTimestamp(activity.medicalRecord.medicalRecordId, activity.medicalRecord.synchronousDate);
                    Intent intent = new Intent();
                    intent.setAction("cn.valmevex.mydoctor.MEDICAL_RECORD_SYNCHRONOUS_ACTION");
                    activity.context.sendBroadcast(intent);
                }

                @Override
                public void onFailure() {
                    ToastUtils.showText(activity.context, activity.getResources().getString(R.string.medical_record_toast_update_fail));
                }
            });
        }
    }

    /**
     * 被修改的时候 那么医院信息都需要被clear掉，
     */
    public void clearHospitalIfChanged() {
        // The attached hospital object is kept only when its name still equals the record's
        // hospitalName; otherwise it is dropped so the save does not store a stale hospital.
        if (medicalRecord.ygHospital != null && medicalRecord.ygHospital.name.equals(medicalRecord.hospitalName) == false) {
            medicalRecord.ygHospital = null;
        }
    }

    /**
     * Starts from a fresh list each time. An empty image set leaves the record with no items, and
     * saveLocalImages then deletes the record's local image folder.
     */
    private void buildRecordItems() {
        medicalRecord.items = new ArrayList<YGMedicalRecordItem>();
        if (medicalRecordItem.images != null && medicalRecordItem.images.size() > 0) {
            medicalRecord.items.add(medicalRecordItem);
        }
    }

    /** 录入数据 */
    private boolean validateInput() {
        // Date and disease must be non-empty after trimming; each failure shows its own warning
        // and returns false before anything is written. An empty description is accepted and
        // stored as "".
        String date = dateView.getText().toString().trim();
        String disease = diseaseEdit.getText().toString().trim();
        String desc = descEdit.getText().toString().trim();
        if (StringUtils2.isNullOrEmpty(date)) {
            ToastUtils.showWarningToast(this.context, context.getResources().getString(R.string.medical_record_toast_no_date));
            return false;
        }

        if (StringUtils2.isNullOrEmpty(disease)) {
            ToastUtils.showWarningToast(this.context, context.getResources().getString(R.string.medical_record_toast_no_disease));
            return false;
        }

        String formatStr = context.getResources().getString(R.string.medical_record_date_format_str);
        if (!StringUtils2.isNullOrEmpty(date)) {
            medicalRecord.date = DateUtils.parseDateWithPattern(date, formatStr);
        }

        medicalRecord.diseaseName = disease;
        medicalRecord.desc = desc;
        // Image collection runs last, so a rejected image still leaves the text fields already
        // written into medicalRecord.
        if (collectItemImages() == false) {
            return false;
        }
        return true;
    }
    /**
     * 收集图片路径
     */
    private boolean collectItemImages() {
        // Rebuilds medicalRecordItem from the grid in order. Only levels 101 and 104 are accepted;
        // the first other level shows a failure toast naming the group and returns false. Example:
        // levels [104, 104, 99] add two paths, then stop at the third.
        String medicalRecordName = context.getResources().getString(R.string.case_medical_record);
        medicalRecordItem.name = medicalRecordName;
        medicalRecordItem.images.clear();
        medicalRecordItem._type = "MedicalRecordItem";
        if (imageItems != null && imageItems.size() > 0) {
            for (int i = 0; i < imageItems.size(); i++) {
                ConfigItem item = imageItems.get(i);
                if (item.level == 101 || item.level == 104) {
                    medicalRecordItem.images.add(item.label);
                } else {
                    ToastUtils.showText(this.context, String.format(this.context.getResources().getString(R.string.medical_record_toast_upload_item_fail), medicalRecordName));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Lets the focus listener skip the drop-down on the first focus event.
     */
    boolean firstFocus = true;
    /**
     * Wires the date picker, and keeps touches inside the description editor from being taken by
     * the surrounding ScrollView.
     */
    private void bindListeners() {
        dateView.setOnClickListener(this);

        descEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击指定编辑框时，请求其父组件不拦截其Touch事件
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking with ACTION_MASK yields the bare action even when pointer index bits are
                // set. Returning false below leaves the event for the EditText itself, so it can
                // still scroll and place the cursor.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        //当解除拦截恢复
                        v.getParent().requestDisallowInterceptTouchEvent(false); break;
                }
                return false;
            }
        });
    }

    /**
     * Dates only open the picker in edit mode. Delete asks for confirmation first.
     */
    @Override
    public void onClick(View v){
        int i = v.getId();
        switch(i){
            case R.id.tv_date:
                if(editMode){
                    // Picker range runs from 1 January 1900 (month 0 is January in Calendar) to
                    // now. It preselects the shown date, or today when the field is empty.
                    Calendar startCalendar = new GregorianCalendar(1900, 0, 1);
                    Date startDate = startCalendar.getTime();
                    Date endDate = new Date();
                    Date selectedDate = new Date();
                    final String formatStr = context.getResources().getString(R.string.medical_record_date_format_str);
                    String date = dateView.getText().toString();
                    if (!StringUtils2.isNullOrEmpty(date)) {
                        selectedDate = DateUtils.parseDateWithPattern(date, formatStr);
                    }
                    DialogHelper.showDatePickerDialog(this, startDate, endDate, selectedDate, new DialogHelper.DateListener() {
                        @Override
                        public void onDateSelected(Date dateTime) {
                            if (dateTime != null) {
                                dateView.setText(DateUtils.formatDateWithPattern(dateTime, formatStr));
                            }
                        }
                    });
                }
                break;
            case R.id.ll_delete:
                String detailInfo = this.getResources().getString(R.string.medical_record_delete_info);
                String title = "";
                String leftBtnName = this.getResources().getString(R.string.dialog_cancel);
                String rightBtjName = this.getResources().getString(R.string.dialog_true);
                final MedicalRecordDetailActivity activity = this;
                DialogHelper.showOrdinaryDialog(this.context, title, detailInfo, leftBtnName, rightBtjName, false, new DialogHelper.ActionListener() {
                    @Override
                    public void onAction(int buttonIndex) {
                        // Index 1 is the confirm button passed as the right label.
                        if (buttonIndex == 1) {
                            activity.deleteRecord();
                        }
                    }
                });
                break;
            default:break;
        }
    }

    /**
     * Button index 1 opens the multi-pick gallery with request code 2; index 2 goes through the
     * camera permission check. The gallery limit is 9 minus the current image count, e.g. 3 images
     * allow 6 more.
     */
    private void showImageSourceDialog(){
        String title = "";
        String btnCamera = context.getResources().getString(R.string.dialog_choose_image_first_item);
        String btnDIY = context.getResources().getString(R.string.dialog_choose_image_second_item);
        final MedicalRecordDetailActivity activity = this;
        DialogHelper.showImageDialog(this.context, title, btnCamera, btnDIY, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int buttonIndex) {
                switch (buttonIndex) {
                    case 1:
                        Intent galleryIntent = new Intent(activity.context, GalleryActivity.class);
                        galleryIntent.setAction("cn.valmevex.mydoctor.ACTION_MULTIPLE_PICK");
                        switch (activity.pickMode) {
                            case 0:
                                galleryIntent.putExtra("multiple_count", 9 - activity.imageItems.size());
                                break;
                        }
                        activity.startActivityForResult(galleryIntent, 2);
                        break;
                    case 2:
                        activity.checkCameraPermission();
                        break;
                }
            }
        });
    }

    /**
     * 打开摄像头获取照片
     */
    private void openCamera(){
        // Only runs when external storage is mounted; otherwise nothing starts. The photo gets a
        // unique path from the current time in milliseconds, and the camera writes to that file
        // through EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String externalStorage = Environment.getExternalStorageState();
        if (externalStorage.equals(Environment.MEDIA_MOUNTED)) {
            photoPath = FileUtils.tempDirPath + "media-record/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            this.prepareFile(photoPath);
            Uri uri = Uri.fromFile(new File(photoPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code 1 is the camera and 2 the gallery. A cancelled result, or a gallery result
        // with no paths, changes nothing.
        ArrayList<String> paths;
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    this.addCapturedImage(photoPath);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    paths = data.getStringArrayListExtra("multiple_path");
                    if (paths != null && paths.size() > 0) {
                        this.addPickedImages(paths);
                    }
                }
                break;
        }
    }

    /**
     * Appends each picked path at level 99 and refreshes the shared adapter. Null or empty input
     * returns at once.
     */
    public void addPickedImages(ArrayList<String> paths){
        int i;
        if (paths == null || paths.size() <= 0)
            return;
        switch(pickMode){
            case 0:
                ConfigItem medicalRecordConfigItem;
                for(i = 0;i < paths.size(); i++){
                    medicalRecordConfigItem = new ConfigItem();
                    medicalRecordConfigItem.label = paths.get(i);
                    medicalRecordConfigItem.level = 99;
                    this.imageItems.add(medicalRecordConfigItem);
                }
                this.imageAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The captured file is appended at level 99, the same as a picked image.
     */
    public void addCapturedImage(String path) {
        ConfigItem medicalRecordConfigItem = new ConfigItem();
        switch(pickMode){
            case 0:
                medicalRecordConfigItem.label = path;
                medicalRecordConfigItem.level = 99;
                this.imageItems.add(medicalRecordConfigItem);
                this.imageAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Clears a directory sitting at the target file path and creates missing parent folders, so
     * the camera can write the file.
     */
    protected void prepareFile(String fPath) {
        File f = new File(fPath);
        if (f.exists() && f.isDirectory())
            f.delete();
        File fileDir = f.getParentFile();
        if (!fileDir.exists())
            fileDir.mkdirs();
    }

    /**
     * Runtime permission requests only exist from API 23 (M); older versions go straight to the
     * camera. Code 4099 must match the case in onRequestPermissionsResult.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasAllPermissions(this, cameraPermissions)) {
                requestPermissions(cameraPermissions, 4099);
                return;
            }
        }
        openCamera();
    }

    /**
     * A denial shows an explanation dialog for the same permissions instead of opening the camera.
     * Other request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermission = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4099:
                if (hasPermission) {
                    openCamera();
                } else {
                    String permissionInfo = getString(R.string.permission_request_camera_info);
                    this.showPermissionDialog(cameraPermissions, permissionInfo, true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Paired with onResume so both analytics services record the page's visible span under the
     * same names.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MedicalRecordDetailActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_medical_record_detail));
    }

    /**
     * Page names here must match those in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MedicalRecordDetailActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_medical_record_detail));
    }

    /**
     * In edit mode, back discards unsaved form changes and re-renders the stored record instead of
     * leaving. saveLocalImages first prunes image files not referenced by the stored items.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            saveLocalImages();
            editMode = false;
            fillRecordViews();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Search callbacks may arrive off the main thread, so the adapter update is posted to the UI
     * thread. An empty result also closes the drop-down.
     */
    protected void showDiseaseSuggestions(final List<String> suggestions) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                diseaseAdapter.setItems(suggestions);
                if (suggestions.size() <= 0) {
                    dismissSuggestions();
                }
            }
        });
    }

    /**
     * Previews only images with levels 101, 104 or 105, mapping the tapped grid position to its
     * place in that filtered list. Example: levels [105, 99, 105] with index 2 give two paths and
     * preview index 1. Tapping a level-99 item leaves the index at -1 and shows nothing.
     */
    public void previewImages(List<ConfigItem> items, int index) {
        List<String> photoPaths = new ArrayList<String>();
        int previewIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            ConfigItem item = items.get(i);
            if (item.level == 101 || item.level == 104 || item.level == 105
                    ) {
                if (i == index) {
                    previewIndex = photoPaths.size();
                }
                photoPaths.add(item.label);
            }
        }
        if (previewIndex < 0) {
            return;
        }
        DialogHelper.showBigImageAtDialog(this, photoPaths, previewIndex);
    }

    /**
     * 按屏幕宽度计算图片网格的列数与间距
     */
    public void initGridMetrics() {
        // Width left for the grid is screen width minus the medical_record_tv dimension. Adding
        // 0.5 before the int cast rounds each pixel size to nearest, e.g. 12.6 becomes 13.
        // Paginator.split's pages is used as the column count and forced to at least 1.
        gridMetrics = Paginator.split(ScreenUtil.getScreenWidth()
                - (int) (context.getResources().getDimension(R.dimen.medical_record_tv) + 0.5),
                (int) (context.getResources().getDimension(R.dimen.medical_record_detail) + 0.5),
                (int) (context.getResources().getDimension(R.dimen.medical_record_gird_spacing) + 0.5));
        if (gridMetrics.pages <= 0) {
            gridMetrics.pages = 1;
        }
    }

    /**
     * With no user it does nothing. Otherwise it builds a keep-list of filesDirPath plus each item
     * image name, and hands it to FileUtils.deleteFilesExcept for the folder
     * filesDirPath/baseDir/userId/recordId. A record with no items goes to deleteLocalImages
     * instead.
     */
    public void saveLocalImages() {
        YGUser user = app.getCurrentUser();
        if (user == null) return;
        List<String> itemImages = new ArrayList<String>();
        if (medicalRecord.items != null && medicalRecord.items.size() > 0) {
            for (int itemIndex = 0; itemIndex < medicalRecord.items.size(); itemIndex++) {
                YGMedicalRecordItem item = medicalRecord.items.get(itemIndex);
                if (item.images != null && item.images.size() > 0) {
                    for (int i = 0; i < item.images.size(); i++) {
                        String imageName = item.images.get(i);
                        imageName = MedicalRecordActivity.filesDirPath + imageName;
                        itemImages.add(imageName);
                    }
                }
            }
            String imageFolder = MedicalRecordActivity.filesDirPath + File.separator + MedicalRecordImageAdapter.baseDir + File.separator + user.id + File.separator
                    + medicalRecord.id;
            File folder = new File(imageFolder);
            FileUtils.deleteFilesExcept(folder, false, itemImages);
        } else {
            deleteLocalImages();
        }
    }

    /**
     * Only acts when the record has items and the per-user, per-record folder exists, passing true
     * and no keep-list to FileUtils.deleteFilesExcept.
     */
    public void deleteLocalImages() {
        YGUser user = app.getCurrentUser();
        if (user == null) return;
        if (medicalRecord.items != null && medicalRecord.items.size() > 0) {
            String imageFolder = MedicalRecordActivity.filesDirPath + File.separator + MedicalRecordImageAdapter.baseDir + File.separator + user.id + File.separator
                    + medicalRecord.id;
            File folder = new File(imageFolder);
            if (folder.exists()) {
                FileUtils.deleteFilesExcept(folder, true, null);
            }
        }
    }

    /**
     * 删除诊疗记录
     */
    public void deleteRecord() {
        // loadSyncSettings always sets deleteFromServer to true and deleteFromCloud to false. Unless
        // sync is enabled, the branch taken is therefore requiredTasks = 1 followed by
        // loadRecordList.
        this.loadSyncSettings();
        // While the sync setting is on, only an information dialog is shown and nothing is
        // deleted.
        if (syncEnabled) {
            String buttonText = context.getResources().getString(R.string.dialog_true);
            String message = context.getResources().getString(R.string.medical_record_synchronous_setting_in_sync);
            DialogHelper.showOrdinaryDialog(context, "", message, "", buttonText, false, new DialogHelper.ActionListener() {
                @Override
                public void onAction(int buttonIndex) {
                }
            });
        } else {
            this.showLoadingMessage(R.string.medical_record_deleting);
            // requiredTasks is the number of remote steps that must report in before
            // deleteLocalRecord may act. With neither remote step, it is 0 and the local delete
            // runs at once.
            if (deleteFromServer && deleteFromCloud) {
                requiredTasks = 2;
                loadRecordList();
            } else if (deleteFromServer) {
                requiredTasks = 1;
                loadRecordList();
            } else if (deleteFromCloud) {
                requiredTasks = 1;
                this.verifyThenSync();
            } else {
                requiredTasks = 0;
                this.deleteLocalRecord();
            }
        }
    }

    /**
     * A record missing from the server list counts as deleted, so the chain still moves on. Either
     * path then goes to the cloud step or the local delete, depending on deleteFromCloud. A server
     * error ends the chain with the failure toast.
     */
    public void deleteRemoteRecord() {
        YGMedicalRecord remoteRecord = findRecordById(medicalRecord.medicalRecordId);
        if (remoteRecord == null) {
            completedTasks += 1;
            if (deleteFromCloud) {
                this.verifyThenSync();
            } else {
                this.deleteLocalRecord();
            }
        } else {
            final MedicalRecordDetailActivity activity = this;
            new DeleteRequest("/medicalRecords/:id", remoteRecord.id, new HttpResponseHandler() {
                @Override
                public void handleData(Object response) {
                    activity.completedTasks += 1;
                    if (activity.deleteFromCloud) {
                        activity.verifyThenSync();
                    } else {
                        activity.deleteLocalRecord();
                    }

                }

                @Override
                public void onErrorResponse(s error) {
                    activity.dismissLoading();
                    activity.showDeleteResult(false);
                }
            });
        }
    }
    /**
     * Target for completedTasks: 2 when both server and cloud deletions are needed, 1 for one of
     * them, 0 for local-only.
     */
    private int requiredTasks = 0;
    /**
     * The server list of non-pending records is loaded so deleteRemoteRecord can find the copy to
     * delete.
     */
    private void loadRecordList() {
        // Only non-pending records are requested. The count argument passed through NameCount is
        // 100000.
        LogUtils.error("MedicalRecordDetailActivity", "加载禾木服务器数据");
        RequestParams requestParams = new RequestParams();
        requestParams.put("isPending", false);
        NameCount nameCount = new NameCount(null, 100000);
        final MedicalRecordDetailActivity activity = this;
        new ApiRequest("/user/medicalRecord", requestParams, nameCount, new HttpResponseHandler<List<YGMedicalRecord>>() {
            @Override
            public void handleData(List<YGMedicalRecord> data) {
                activity.allRecords = data;
                activity.deleteRemoteRecord();
            }

            @Override
            public void onErrorResponse(s error) {
                activity.dismissLoading();
                MedicalRecordDetailActivity.this.showDeleteResult(false);
            }
        });
    }
    /**
     * Matches on medicalRecordId, not on the local id, and returns the first hit. A null or empty
     * list, or no match, gives null.
     */
    private YGMedicalRecord findRecordById(String recordId) {
        if (allRecords != null && allRecords.size() > 0) {
            for (int i = 0; i < allRecords.size(); i++) {
                YGMedicalRecord record = allRecords.get(i);
                if (!StringUtils2.isNullOrEmpty(record.medicalRecordId) && record.medicalRecordId.equals(recordId)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Flags set fresh by loadSyncSettings at the start of each deletion.
     */
    private boolean syncEnabled = false;
    private boolean deleteFromServer = false;
    private boolean deleteFromCloud = false;
    /**
     * Cloud step of the deletion chain; it hands off straight to removeFromCloud.
     */
    public  void verifyThenSync() {
       this.removeFromCloud();
    }

    /**
     * Gate for the last step: it does nothing until every required remote step has incremented
     * completedTasks. Example: with requiredTasks 1, the server callback raises the count to 1 and
     * deletion proceeds. On success it clears the stored sync timestamp, reports, removes the
     * image folder and closes the screen.
     */
    public void deleteLocalRecord() {
        if (completedTasks >= requiredTasks) {
            final MedicalRecordDetailActivity activity = this;
            MedicalRecordLoader.deleteRecord(medicalRecord.id, new MedicalRecordLoader.RecordListener() {
                @Override
                public void onSuccess() {
                    if (activity.app.hasTimestamps()) {
                        activity.app.removeTimestamp(activity.medicalRecord.id, activity.medicalRecord.synchronousDate);
                    }
                    activity.dismissLoading();
                    activity.showDeleteResult(true);
                    activity.deleteLocalImages();
                    activity.finish();
                }

                @Override
                public void onFailure() {
                    activity.dismissLoading();
                    activity.showDeleteResult(false);
                }
            });
        }
    }
    /**
     * The server and cloud flags are fixed here. Only syncEnabled comes from shared preferences,
     * defaulting to false when the key is absent.
     */
    private void loadSyncSettings() {
        this.deleteFromServer = true;
        this.deleteFromCloud = false;
        this.syncEnabled = SpUtils.getConfigBoolean(context, "service_server_start_key", false);
    }

    /**
     * Loads the current user's records sorted by createdAt and drops the first one with this
     * record's local id. With no stored records it returns null. If this record was the only one,
     * the result is an empty list, which sends removeFromCloudFile down its file-name sync branch.
     */
    public List<YGMedicalRecord> getOtherMedicalRecords() {
        YGUser currentUser = this.currentUser3;
        List<YGMedicalRecord> recordList = MedicalRecordLoader.queryRecords(currentUser.id, "createdAt", false);
        if (recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                YGMedicalRecord record = recordList.get(i);
                if (record.id.equals(medicalRecord.id)) {
                    recordList.remove(i);
                    break;
                }
            }
            return recordList;
        }
        return null;
    }

    /**
     * Posts to the UI thread so background callbacks can report. The failure toast only appears
     * when PermissionUtils.checkOnlineOrWarn() returns true.
     */
    public void showDeleteResult(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.medical_record_toast_delete_success));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (PermissionUtils.checkOnlineOrWarn()) {
                                ToastUtils.showText(context, context.getResources().getString(R.string.medical_record_toast_delete_fail));
                            }
                        }
                    });
                }
            }
        });
    }



//云数据
    private l cloudClient;
    /**
     * Gets the cloud client and continues straight to removeFromCloudFile. The login callback only
     * reports failure or resumes with removeFromCloudFile, so both routes reach the same next
     * step.
     */
    public void removeFromCloud() {
        final MedicalRecordDetailActivity activity = this;
        ApiCallback<Object> callback = new ApiCallback<Object>(this) {
            @Override
            public void onSuccess(Object result) {
                MedicalRecordDetailActivity.this.removeFromCloudFile();
            }

            @Override
            public void onFailure(com.c.a.c.b_2 error) {
                MedicalRecordDetailActivity.this.showDeleteResult(false);
            }
        };
        try {
            // getService throwing UnsupportedOperationException means no session, so login runs
            // first and the callback continues with removeFromCloudFile.
            cloudClient = app.getService();
            if (cloudClient != null) {
                this.removeFromCloudFile();
            }
        } catch (UnsupportedOperationException e) {
            app.login(this, callback);
        }
    }

    /**
     * Asks CloudSync to delete the folder for this record's id. The request handed to onFile is
     * kept for the follow-up write. Afterwards, the remaining records are uploaded as JSON to
     * MedicalRecord.yg, or, if none remain, that file name is passed to syncFileNames. Either
     * success counts one finished task and tries the local delete.
     */
    public void removeFromCloudFile() {
        CloudSync.deleteUserFolder(medicalRecord.medicalRecordId, new CloudSync.RecordCallback() {
            private q uploadRequest = null;

            @Override
            public void onFile(q request) {
                this.uploadRequest = request;
            }

            @Override
            public void onDeleted() {
                // onDeleted acts only if onFile delivered a request first. Without one, the deletion
                // stops with the failure toast.
                if (uploadRequest != null) {
                    try {
                        List<YGMedicalRecord> recordList = getOtherMedicalRecords();
                        if (recordList != null && recordList.size() > 0) {
                            String jsonString = JsonEntityMapper.listToJson(recordList);
                            byte[] bytes = null;
                            // getBytes with a charset name declares a checked exception, which the
                            // catch below turns into the failure toast.
                            bytes = jsonString.getBytes("UTF-8");
                            CloudSync.uploadContent(this.uploadRequest, "MedicalRecord.yg", bytes, new CloudSync.UploadCallback() {

                                @Override
                                public void onUploaded(q f) {
                                    completedTasks += 1;
                                    deleteLocalRecord();
                                }

                                @Override
                                public void onFailed() {
                                    dismissLoading();
                                    showDeleteResult(false);
                                }
                            });
                        } else {
                            List<String> fileNames = new ArrayList<String>();
                            fileNames.add("MedicalRecord.yg");
                            CloudSync.syncFileNames(uploadRequest, fileNames, new CloudSync.ItemCallback() {
                                @Override
                                public void onItemDone(int item) {
                                    completedTasks += 1;
                                    deleteLocalRecord();
                                }

                                @Override
                                public void onFailed() {
                                    dismissLoading();
                                    showDeleteResult(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissLoading();
                        showDeleteResult(false);
                    }
                } else {
                    dismissLoading();
                    showDeleteResult(false);
                }
            }

            @Override
            public void onError() {
                dismissLoading();
                showDeleteResult(false);
            }
        });
    }

    /**
     * Each keystroke cancels the previous unfinished search before starting a new one for the full
     * current text.
     */
    private void searchDiseases(String keyword) {
        if (this.diseaseRequest != null && !this.diseaseRequest.isFinished()) {
            this.diseaseRequest.cancel();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("q", keyword);
        final MedicalRecordDetailActivity activity = this;
        diseaseRequest = new ApiRequest("/disease", requestParams, new HttpResponseHandler<List<String>>() {
            @Override
            public void handleData(List<String> data) {
                activity.showDiseaseSuggestions(data);
            }

            @Override
            public void onErrorResponse(s error) {
                activity.dismissSuggestions();
            }

            @Override
            public void onResponse(Object response) {
                // 服务器返回的疾病名称数组
                try {
                    // The raw response is parsed by hand: each element of the data array becomes a
                    // string through String.valueOf, and the list goes to handleData. A response
                    // with no data key closes the drop-down; other JSON errors are only printed.
                    JSONObject jsonObject = new JSONObject((String) response);
                    JSONArray array = jsonObject.getJSONArray("data");
                    LogUtils.debug("HTTPResponseListener", String.valueOf(response));
                    List<String> resultInfoList = new ArrayList<String>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            Object obj = array.get(i);
                            resultInfoList.add(String.valueOf(obj));
                        }
                    }
                    handleData(resultInfoList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if ("No value for data".equals(e.getMessage())) {
                        activity.dismissSuggestions();
                    }
                }
            }
        });
    }
    /**
     * Posted to the UI thread because search error and response callbacks call it too.
     */
    protected void dismissSuggestions() {
        final MedicalRecordDetailActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.diseaseEdit.dismissDropDown();
            }
        });
    }
}
