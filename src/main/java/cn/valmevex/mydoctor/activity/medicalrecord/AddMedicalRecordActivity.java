/*
 * Runs the screen for adding one medical record: a date, a disease name with server-backed
 * suggestions, a description and a grid of images taken with the camera or picked from a gallery.
 * Setup is split across getLayoutId, initViews, initData and initListeners, which share the view
 * fields, the grid sizing in gridSpec and a per-screen recordUuid. Images collect in imageItems,
 * and saving requires every one of them to have reached level 101. On save, validateInput,
 * buildItemList and clearChangedHospital fill medicalRecord, which MedicalRecordLoader then
 * stores. Success and back navigation both prune the record's image folder on disk.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.adapter.DiseaseSearchAdapter;
import cn.valmevex.mydoctor.adapter.MedicalRecordImageAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.model.YGMedicalRecordItem;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.FileUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.tools.ConfigItem;
import cn.valmevex.mydoctor.view.multipleimagepick.activity.GalleryActivity;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.google.gson.Gson;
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加病例
 */
public class AddMedicalRecordActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.a_add_medical_record;
    }
    @Override
    protected void initViews() {
        // gridSpec is computed here because initData reads gridSpec.pages and gridSpec.spacing, so
        // this call must come before initData.
        computeGridLayout();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_add_medical_record));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        dateText = (TextView) findViewById(R.id.tv_date);
        descInput = (EditText) findViewById(R.id.et_desc);
        imageGrid = (GridView) findViewById(R.id.gv_medical_record);
        // The pages value from Paginator is used directly as the column count, and its spacing is
        // used for both axes.
        imageGrid.setNumColumns(gridSpec.pages);
        imageGrid.setHorizontalSpacing(gridSpec.spacing);
        imageGrid.setVerticalSpacing(gridSpec.spacing);

        finishButton = (Button) findViewById(R.id.btn_finish);
        this.diseaseInput = (AutoCompleteTextView) findViewById(R.id.actv_disease);
        this.diseaseInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change fires a search, and searchDisease cancels the previous request
                // if it has not finished, so fast typing leaves only the latest query running.
                searchDisease(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        bindListeners();
    }

    @Override
    protected void initListeners() {
        // This setup uses imageGrid and diseaseInput, which initData looks up, so it must run
        // after initData.
        this.firstFocus = true;
        currentUser2 = app.getCurrentUser();
        // recordUuid is created once per screen and becomes the record's id and medicalRecordId,
        // and it is also handed to the image adapter, so the images and the saved record share one
        // identifier.
        this.recordUuid = UUID.randomUUID().toString();
        String userId = "";
        if(currentUser2!=null){
            userId = currentUser2.id;
        }
        else{
            // finish() does not return from this method, so the adapter and listener setup below
            // still runs, with userId left at its initial value.
            startActivity(new Intent(AddMedicalRecordActivity.this, LoginActivity.class));
            //结束当前页面
            finish();
        }

        // createdAt is fixed when the screen is set up, not when the record is saved, and the
        // adapter receives the same Date.
        medicalRecord.createdAt = new Date();
        imageAdapter = new MedicalRecordImageAdapter(context, userId, recordUuid, "MedicalRecord", medicalRecord.createdAt);
        imageAdapter.setItems(imageItems);
        imageGrid.setAdapter(imageAdapter);
        //设置图片点击操作
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //点击最后空白的+按钮
                if (position == imageItems.size()) {
                    // mode is reset to 0 because the gallery and camera result handlers only act
                    // on mode 0.
                    mode = 0;
                    showImageChooser();
                    // 查看大图
                } else {
                    showPreview(imageItems, position);
                }

            }
        });

        this.diseaseAdapter = new DiseaseSearchAdapter(context);
        this.diseaseInput.setAdapter(diseaseAdapter);
        this.diseaseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (v instanceof AutoCompleteTextView) {
                    AutoCompleteTextView view = (AutoCompleteTextView) v;
                    int suggestioinCount = view.getAdapter().getCount();

                    // firstFocus suppresses the dropdown on the first focus change, and every
                    // later focus gain reopens it only when the adapter already holds suggestions.
                    if (hasFocus && firstFocus == false && suggestioinCount > 0) {
                        view.showDropDown();
                    }

                    firstFocus = false;
                }
            }
        });
        // fillRecordImages clears and refills this list, so it must exist before any save attempt.
        recordItem.images = new ArrayList<String>();
    }

    /**
     * 填充并保存病例
     */
    private void saveMedicalRecord() {
        // validateInput copies the date, disease, description and image paths into medicalRecord
        // and recordItem, and nothing is built or saved when it returns false.
        if (validateInput()) {
            // This must follow validateInput, because buildItemList tests recordItem.images, which
            // fillRecordImages has just refilled from the grid.
            buildItemList();
            clearChangedHospital();
            medicalRecord.id = recordUuid;
            medicalRecord.user = currentUser2;
            medicalRecord.userId = currentUser2.id;
            medicalRecord.medicalRecordId = recordUuid;
            medicalRecord._type = "MedicalRecord";
            medicalRecord.synchronousDate = new Date();
            medicalRecord.isPending = false;
            if (medicalRecord.ygHospital != null) {
                // The hospital, images and items are also stored as Gson JSON strings, and each
                // string is written only when its source field is non-null.
                medicalRecord.hospitalJson = new Gson().toJson(medicalRecord.ygHospital);
            }
            if (medicalRecord.images != null) {
                medicalRecord.imagesJSON = new Gson().toJson(medicalRecord.images);
            }
            if (medicalRecord.items != null) {
                medicalRecord.itemsJSON = new Gson().toJson(medicalRecord.items);
            }
            MedicalRecordLoader.saveRecord(medicalRecord, new MedicalRecordLoader.RecordListListener() {

                @Override
                public void onSuccess() {
                    ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.medical_record_add_success));
                    MissionUi.fetchMissionResult("record", true);
                    // The timestamp is stored under medicalRecordId with the same synchronousDate
                    // that was written into the record.
                    app.recordTimestamp(medicalRecord.medicalRecordId, medicalRecord.synchronousDate);
                    setResult(RESULT_OK);
                    // finish() does not stop this callback, so syncRecordFiles still runs next,
                    // using the items built for this save.
                    finish();
                    //清理病例文件夹中未使用的图片
                    syncRecordFiles();
                }

                @Override
                public void onFailure() {
                    ToastUtils.showText(context, getResources().getString(R.string.medical_record_toast_add_fail));
                }
            });
        }
    }

    /**
     * 当自动补全的医院和用户后面修改的医院不相同时，数据库中的医院置空
     */
    public void clearChangedHospital() {
        if (this.medicalRecord.ygHospital != null) {
            // The auto-filled hospital is kept only when its name exactly equals hospitalName. For
            // example, a hospital named "A" with a typed name of "A " is dropped, because the
            // comparison is case- and space-sensitive.
            if (!this.medicalRecord.ygHospital.name.equals(this.medicalRecord.hospitalName)) {
                this.medicalRecord.ygHospital = null;
            }
        }
    }

    /**
     * 添加病例项
     */
    private void buildItemList() {
        medicalRecord.items = new ArrayList<YGMedicalRecordItem>();
        // The single record item is attached only when it holds at least one image, so a save with
        // no images stores an empty items list.
        if (this.recordItem.images != null && this.recordItem.images.size() > 0) {
            medicalRecord.items.add(this.recordItem);
        }
    }

    /**
     * 验证和获取病例基本信息
     */
    private boolean validateInput() {
        boolean isOk = false;
        String date = dateText.getText().toString().trim();
        String disease = diseaseInput.getText().toString().trim();
        String desc = descInput.getText().toString().trim();

        // Checks run in order and only the first failure shows a warning: a missing date, then a
        // missing disease. The description is optional and may be empty.
        if (StringUtils2.isNullOrEmpty(date)) {
            ToastUtils.showWarningToast(context, context.getResources().getString(R.string.medical_record_toast_no_date));
        }else if (StringUtils2.isNullOrEmpty(disease)) {
            ToastUtils.showWarningToast(context, context.getResources().getString(R.string.medical_record_toast_no_disease));
        } else {


            // The date picker writes tv_date using this same format string, so the text parsed
            // here round-trips to the chosen Date.
            String format = context.getResources().getString(R.string.medical_record_date_format_str);
            if (!StringUtils2.isNullOrEmpty(date)) {
                medicalRecord.date = DateUtils.parseDateWithPattern(date, format);
            }

            medicalRecord.diseaseName = disease;
            medicalRecord.desc = desc;

            // The result depends on the image check, so a record with valid text fields still
            // fails to save while any image is not ready.
            isOk = fillRecordImages();

        }
        return isOk;
    }

    /**
     * 验证和获取病例详细资料
     */
    private boolean fillRecordImages() {
        boolean isOk = false;
        String name = context.getResources().getString(R.string.case_medical_record);

        // Having no images counts as valid, because the images are optional for a record.
        if (this.imageItems != null && this.imageItems.size() > 0) {

            this.recordItem.name = name;
            // The list is cleared first so that pressing finish again after a failure does not add
            // the same paths twice.
            this.recordItem.images.clear();
            this.recordItem._type = "MedicalRecordItem";
            for (int i = 0; i < this.imageItems.size(); i++) {
                ConfigItem configItem = this.imageItems.get(i);
                // Items are added at level 99 and only level 101 is accepted. A grid with levels
                // [101, 99] therefore adds the first path, then shows the failure toast and
                // returns false at the second, with the later items not copied.
                if (configItem.level != 101) {
                    ToastUtils.showText(context, String.format(context.getResources().getString(R.string.medical_record_toast_upload_item_fail), name));
                    return isOk;
                }
                // label holds the image path string that is stored in the record.
                recordItem.images.add(configItem.label);
            }
            isOk = true;
        } else {
            isOk = true;
        }
        return isOk;
    }



    /**
     * 绑定点击事件
     */
    private void bindListeners() {
        this.dateText.setOnClickListener(this);

        this.descInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // This action disallows the ScrollView to intercept the touch
                // events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Removing the above code will cause the EditText to loose it's
                // Scrolling behaviour.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // This action for allowing Scroll when EditText is
                        // touched.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the EditText still handles taps,
                // selection and its own scrolling.
                return false;
            }
        });

        this.finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                // GregorianCalendar months are zero-based, so (1900, 0, 1) is 1 January 1900. The
                // picker range runs from that date to now.
                Calendar minDate = new GregorianCalendar(1900, 0, 1);
                Date maxDate = new Date();
                Date date = new Date();
                final String format = context.getResources().getString(R.string.medical_record_date_format_str);
                String dateStr = dateText.getText().toString();
                if (!StringUtils2.isNullOrEmpty(dateStr)) {
                    // The picker opens on the date already shown in the field, or on today when
                    // the field is empty.
                    date = DateUtils.parseDateWithPattern(dateStr, format);
                }
                DialogHelper.showDatePickerDialog(this, minDate.getTime(), maxDate,
                        date, new DialogHelper.DateListener() {

                            @Override
                            public void onDateSelected(Date date) {
                                dateText.setText(DateUtils.formatDateWithPattern(date, format));
                            }
                        });
                break;
            case R.id.btn_finish:
                this.saveMedicalRecord();
                break;
            default:
                break;
        }
    }

    /**
     * 显示添加图片对话框
     */
    private void showImageChooser() {
        // 隐藏键盘
        hideSoftKeyboard();

        String firstStr = context.getResources().getString(R.string.dialog_choose_image_first_item);
        String secondStr = context.getResources().getString(R.string.dialog_choose_image_second_item);
        DialogHelper.showImageDialog(context, "", firstStr, secondStr, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int position) {
                switch (position) {
                    case 1:

                        Intent intent = new Intent(context, GalleryActivity.class);
                        intent.setAction("cn.valmevex.mydoctor.ACTION_MULTIPLE_PICK");
                        switch (mode) {
                            case 0:
                                // The extra passed to the gallery is 9 minus the images already
                                // present. For example, with 3 images in the grid, 6 more may be
                                // picked.
                                intent.putExtra("multiple_count", 9 - imageItems.size());
                                break;
                        }
                        // Request code 2 is matched by the gallery branch in onActivityResult.
                        startActivityForResult(intent, 2);
                        break;

                    case 2:
                        checkCameraPermission();
                        break;

                }
            }

        });
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //判断是否挂载了SD卡
        String storageState = Environment.getExternalStorageState();
        // When external storage is not mounted, no camera intent is started and the tap has no
        // visible effect.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {

            //保存文件路径
            currentPhotoPath = FileUtils.tempDirPath + "media-record/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            ensureParentDirectory(currentPhotoPath);

            Uri uri = Uri.fromFile(new File(currentPhotoPath));
            //为拍摄的图片指定一个存储的路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    // currentPhotoPath is the field set by the last takePhoto call, and it is used
                    // only when the camera reports RESULT_OK.
                    this.addImageFromPath(currentPhotoPath);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    // The gallery returns its chosen file paths under the "multiple_path" extra,
                    // and an empty or missing list adds nothing.
                    ArrayList<String> pathList = data.getStringArrayListExtra("multiple_path");
                    if (pathList != null && pathList.size() > 0) {
                        this.addImagesFromPaths(pathList);
                    }
                }
                break;

        }

    }

    public void addImagesFromPaths(ArrayList<String> pathList) {
        if (pathList != null && pathList.size() > 0) {
            switch (mode) {
                case 0:
                    for (int i = 0; i < pathList.size(); i++) {
                        ConfigItem item = new ConfigItem();
                        item.label = pathList.get(i);
                        // New images start at level 99, so fillRecordImages rejects them until
                        // their level changes to 101.
                        item.level = 99;
                        imageItems.add(item);
                    }
                    // The grid is refreshed once after the whole batch is added, not once per
                    // path.
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    public void addImageFromPath(String path) {
        ConfigItem item= new ConfigItem();
        // mode is only ever 0 on this screen, so the case 0 branch is the one that runs.
        switch (mode){
            case 0:
                item.label = path;
                item.level = 99;
                imageItems.add(item);
                imageAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 若文件路径的父级不存在,则创建该级目录
     *
     * @param filePath
     */
    protected void ensureParentDirectory(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isDirectory()) {
                // A directory already sitting at the photo path is deleted so that the camera can
                // create a file with that name.
                file.delete();
            }
        }
        file = file.getParentFile();
        if (!file.exists()) {
            // mkdirs also creates any missing ancestor folders, not just the immediate parent.
            file.mkdirs();
        }
    }

    /**
     * 要使用的权限列表
     */
    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };
    /**
     * 检查权限
     */
    private void checkCameraPermission() {
        // Runtime permission requests exist only from API 23 (M) onward. Older versions hold the
        // camera permission from install and go straight to takePhoto.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionUtil.hasAllPermissions(this, cameraPermissions)) {
            // Request code 4099 is matched in onRequestPermissionsResult, which starts the camera
            // once the permission is granted.
            requestPermissions(cameraPermissions, 4099);
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4099: {
                if (allGranted) {
                    takePhoto();
                } else {
                    // When the permission is refused, an explanation dialog is shown for the
                    // camera permission instead of opening the camera.
                    showPermissionDialog(cameraPermissions, getString(R.string.permission_request_camera_info), true);
                }
                break;
            }
            default: {
                // Request codes this screen does not own are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The page name strings here must match those in onResume so that both analytics services
        // pair each page start with its page end.
        MobclickAgent.onPageEnd("AddMedicalRecordActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_add_medical_record));
    }

    public void showPreview(List<ConfigItem> items, int selected) {

        List<String> images = new ArrayList<String>();
        int previewIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            ConfigItem configItem = items.get(i);

            // Only items at level 101, 104 or 105 are previewed, and previewIndex counts how many
            // of them come before the tapped position. For example, with levels [99, 101, 101] and
            // selected=2, the preview holds two images and opens at index 1, which is the tapped
            // one.
            if (configItem.level == 101 || configItem.level == 104 || configItem.level == 105) {
                if (i < selected) {
                    previewIndex++;
                }
                images.add(configItem.label);
            }
        }
        DialogHelper.showBigImageAtDialog(this, images, previewIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("AddMedicalRecordActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_add_medical_record));
    }

    /**
     * 计算需要几列需要展示
     * 获取ImageGrid总宽度、每个item的宽度，计算得出列数。
     */
    public void computeGridLayout() {
        // Each dimension is rounded to whole pixels by adding 0.5 before the int cast, so 12.6px
        // becomes 13. The width passed is the screen width minus the medical_record_tv dimension.
        gridSpec = Paginator.split(ScreenUtil.getScreenWidth()-(int)(context.getResources().getDimension(R.dimen.medical_record_tv)+0.5),
                (int)(context.getResources().getDimension(R.dimen.medical_record_detail)+0.5),
                (int)(context.getResources().getDimension(R.dimen.medical_record_gird_spacing)+0.5));
        // At least one column is kept, so a narrow screen never gives the grid zero columns.
        if(gridSpec.pages<=0){
            gridSpec.pages = 1;
        }

    }

    @Override
    public void onBackPressed() {

        // The record's image folder is pruned before the activity closes on back.
        removeRecordFolder();
        super.onBackPressed();
    }

    /**
     * 删除当前病例的图片文件夹
     */
    public void removeRecordFolder() {
        YGUser user = this.app.getCurrentUser();
        // The folder is touched only when a user is logged in and a save attempt has already built
        // a non-empty items list. The path is filesDirPath/baseDir/userId/record id.
        if (user != null && medicalRecord.items!=null && medicalRecord.items.size()>0) {
            String userPath = MedicalRecordActivity.filesDirPath
                    + File.separator
                    + MedicalRecordImageAdapter.baseDir
                    + File.separator
                    + user.id
                    + File.separator
                    + medicalRecord.id;
            File dir = new File(userPath);
            if (dir.exists()) {
                FileUtils.deleteFilesExcept(dir, true, null);
            }

        }

    }
    /**
     * 检查病例文件夹下文件的真实性
     */
    public void syncRecordFiles() {
        YGUser user = this.app.getCurrentUser();
        if (user != null) {
            List<String> urlsToReserve = new ArrayList<>();
            // With no items, nothing needs keeping, so the whole record folder is cleared, the
            // same way as on back navigation.
            if (medicalRecord.items == null || medicalRecord.items.size() <= 0) {
                File recordDir = new File(MedicalRecordActivity.filesDirPath
                        + File.separator
                        + MedicalRecordImageAdapter.baseDir
                        + File.separator
                        + user.id
                        + File.separator
                        + medicalRecord.id);
                if (recordDir.exists()) {
                    FileUtils.deleteFilesExcept(recordDir, true, null);
                }
                return;
            }
            for (int i = 0; i < medicalRecord.items.size(); i++) {


                YGMedicalRecordItem item = medicalRecord.items.get(i);
                if (item.images != null && item.images.size() > 0) {
                    for (int j = 0; j < item.images.size(); j++) {
                        String imagePath = item.images.get(j);
                        // Each kept entry is filesDirPath followed directly by the stored image
                        // string, with no separator added, so these entries must match the files'
                        // full paths exactly for them to survive.
                        urlsToReserve.add(MedicalRecordActivity.filesDirPath + imagePath);
                    }
                }
            }
            String userPath = MedicalRecordActivity.filesDirPath
                    + File.separator
                    + MedicalRecordImageAdapter.baseDir
                    + File.separator
                    + user.id
                    + File.separator
                    + medicalRecord.id;
            File dir = new File(userPath);
            // Everything in the record folder that is not in urlsToReserve is removed.
            FileUtils.deleteFilesExcept(dir, false, urlsToReserve);
        }

    }
    private ApiRequest searchRequest = null;

    /**
     * 搜索疾病名称
     *
     * @param diseaseName
     */
    private void searchDisease(final String diseaseName) {
        // Only an unfinished earlier request is cancelled, and a finished one is simply replaced.
        if (this.searchRequest != null && !this.searchRequest.isFinished()) {
            this.searchRequest.cancel();
        }

        RequestParams params = new RequestParams();
        params.put("q", diseaseName);

        this.searchRequest = new ApiRequest("/disease", params, new HttpResponseHandler<List<String>>() {

            @Override
            public void handleData(List<String> data) {
                if (data.size() > 0) {
                    updateDiseaseSuggestions(data);
                } else {
                    dismissSuggestions();
                }
            }

            @Override
            public void onResponse(Object response) {

                try {
                    // The raw response is read as a JSON object whose "data" array holds the
                    // disease names, and each element is turned into a string.
                    JSONObject responseObj = new JSONObject((String) response);
                    JSONArray array = responseObj.getJSONArray("data");
                    LogUtils.debug("HTTPResponseListener", String.valueOf(response));
                    List<String> names = new ArrayList<String>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            names.add(String.valueOf(array.get(i)));
                        }
                    }
                    updateDiseaseSuggestions(names);
                } catch (JSONException e) {
                    // 没有数据
                    e.printStackTrace();
                    // org.json reports a missing "data" key with this message, which is treated as
                    // "no matches" and closes the dropdown. Any other parse error leaves the
                    // suggestions as they were.
                    if ("No value for data".equals(e.getMessage())) {
                        dismissSuggestions();
                    }
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissSuggestions();
            }
        });
    }
    protected void updateDiseaseSuggestions(final List<String> data) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The adapter and the dropdown are changed on the UI thread, because Android views
                // may only be touched there. An empty result also closes the dropdown.
                diseaseAdapter.setItems(data);
                if (data.size() <= 0) {
                    dismissSuggestions();
                }
            }
        });
    }
    protected void dismissSuggestions() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                diseaseInput.dismissDropDown();
            }
        });
    }

    private String currentPhotoPath;
    private Button finishButton;
    MedicalRecordImageAdapter imageAdapter;
    List<ConfigItem> imageItems = new ArrayList<ConfigItem>();
    boolean firstFocus = true;
    TextView dateText;
    EditText descInput;
    AutoCompleteTextView diseaseInput;
    DiseaseSearchAdapter diseaseAdapter;
    GridView imageGrid;
    YGMedicalRecordItem recordItem = new YGMedicalRecordItem();
    /**
     * mode selects the branch in the image result handlers, and only the value 0 is used on this
     * screen.
     */
    private int mode = MODE_UNSPECIFY;

    private static final int MODE_UNSPECIFY = 0;

    private YGUser currentUser2;
    private YGMedicalRecord medicalRecord = new YGMedicalRecord();
    private ValmevexApplication app = ValmevexApplication.getInstance();
    private String recordUuid;
    private Paginator.Page gridSpec;
}
