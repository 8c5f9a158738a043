package cn.valmevex.mydoctor.activity.medicalrecord;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.service.ValmeVexService;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.view.multipleimagepick.activity.GalleryActivity;
import server.InsRecRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1 deleting a record, H2 a record with photos from the gallery. */
public class MedicalRecordTest extends UserTestCase {

    @Test
    public void twoGalleryPhotosArePickedIntoARecordThatASyncKeeps() throws Exception {
        quickLogin("13700137400");
        Photos.paths = new String[] {photo("a.png"), photo("b.png")};
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);

        AddMedicalRecordActivity add = Robolectric.buildActivity(AddMedicalRecordActivity.class).setup().get();
        add.findViewById(R.id.tv_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_confirm).performClick();
        ((EditText) add.findViewById(R.id.actv_disease)).setText("感冒");
        final GridView images = (GridView) add.findViewById(R.id.gv_medical_record);
        images.performItemClick(images.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_first).performClick();

        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.gv_gallery);
        waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        gallery.findViewById(R.id.tv_ok).performClick();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        // both photos are copied into the record (their delete marks show), then it is saved
        waitFor(() -> images.getChildCount() >= 2 && copied(images.getChildAt(0)) && copied(images.getChildAt(1)));
        add.findViewById(R.id.btn_finish).performClick();
        waitFor(add::isFinishing);
        List<YGMedicalRecord> records = MedicalRecordLoader.queryRecords(
                ValmevexApplication.getInstance().getCurrentUser().id, "createdAt", false);
        assertEquals(1, records.size());
        assertEquals(2, records.get(0).items.get(0).images.size());

        // the records screen syncs it: the backend holds the record with both photos' keys
        String userId = ValmevexApplication.getInstance().getCurrentUser().id;
        List<JsonObject> held = InsRecRoutes.store(server.state()).records.computeIfAbsent(userId, k -> new ArrayList<>());
        Robolectric.buildActivity(MedicalRecordActivity.class).setup();
        waitFor(() -> MedicalRecordLoader.queryRecords(userId, "createdAt", false).get(0).mValmeVexServerId != null);
        JsonArray keys = held.get(0).getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("images");
        assertEquals(2, keys.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(keys.toString(), keys.get(i).getAsString().startsWith("media-record/"));
        }

        // changed later on another phone, the server copy comes down: both photos stay on this one
        held.get(0).addProperty("synchronousDate", "2099-01-01 00:00:00");
        Robolectric.buildActivity(MedicalRecordActivity.class).setup();
        waitFor(() -> {
            List<YGMedicalRecord> mine = MedicalRecordLoader.queryRecords(userId, "createdAt", false);
            return mine.size() == 1 && mine.get(0).items.get(0).images.get(0).startsWith("/" + ValmeVexService.medicalRecordPath);
        });
        List<String> kept = MedicalRecordLoader.queryRecords(userId, "createdAt", false).get(0).items.get(0).images;
        assertEquals(2, kept.size());
        for (String path : kept) {
            assertTrue(path, new File(MedicalRecordActivity.filesDirPath + path).isFile());
        }
    }

    @Test
    public void aSyncedRecordIsDeletedOnTheReplacement() throws Exception {
        quickLogin("13700137401");
        String userId = ValmevexApplication.getInstance().getCurrentUser().id;
        YGMedicalRecord record = new YGMedicalRecord();
        record.id = record.medicalRecordId = "local-1";
        record.userId = userId;
        record.diseaseName = "感冒";
        record.createdAt = new Date();
        MedicalRecordLoader.saveRecord(record, null);
        // its copy on the server, as the sync left it
        JsonObject copy = new JsonObject();
        copy.addProperty("_type", "MedicalRecord");
        copy.addProperty("id", "record-9");
        copy.addProperty("medicalRecordId", "local-1");
        copy.addProperty("isPending", false);
        List<JsonObject> onServer = InsRecRoutes.store(server.state()).records.computeIfAbsent(userId, k -> new ArrayList<>());
        onServer.add(copy);

        MedicalRecordDetailActivity detail = Robolectric.buildActivity(MedicalRecordDetailActivity.class,
                new Intent(app, MedicalRecordDetailActivity.class).putExtra("id", "local-1")).setup().get();
        navigationBar(detail).getRightLabel().performClick();
        detail.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        waitFor(detail::isFinishing);
        assertTrue(onServer.isEmpty());
        assertNull(MedicalRecordLoader.loadRecord("local-1"));
    }

    @Test
    public void aSyncWhoseRecordListRequestFailsStillEnds() throws Exception {
        quickLogin("13700137403");
        // the session has expired on the server, so the record list request fails (401)
        ValmevexApplication.getInstance().getCurrentUser().token = "expired";
        Robolectric.buildActivity(MedicalRecordActivity.class).setup();
        waitFor(() -> !SpUtils.getConfigBoolean(app, "service_server_start_key", true));
    }

    private static boolean copied(View image) {
        return image.findViewById(R.id.iv_item_medical_record_delete).getVisibility() == View.VISIBLE;
    }

    /** The device's photos, as the media store lists them. */
    public static class Photos extends ContentProvider {
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[] {paths[i], i + 1});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String photo(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
