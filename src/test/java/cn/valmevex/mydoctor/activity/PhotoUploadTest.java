package cn.valmevex.mydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.imageio.ImageIO;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;
import cn.valmevex.mydoctor.activity.user.UserInfoActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.adapter.MedicalRecordImageAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PostRequest;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.model.YGMedicalRecordItem;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.FileUtils;
import server.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Photos sent with the upload SDK to the backend replacement: B6 avatar, F4 insurance card, H1 records. */
public class PhotoUploadTest extends UserTestCase {

    @Test
    public void aNewAvatarIsStoredByTheReplacementAndShownOnTheProfile() throws Exception {
        String phone = "13700137010";
        quickLogin(phone);
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.example.gallery";
        cropper.activityInfo.name = "com.example.gallery.CropActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), cropper);
        User account = server.state().userByPhone(phone);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ShadowActivity screen = shadowOf(info);
        for (Color color : new Color[]{Color.RED, Color.BLUE}) {
            // the row asks for an upload ticket and offers the album; the photo is picked, then cropped
            Object before = ReflectionHelpers.getField(info, "uploadKey");
            info.findViewById(R.id.ll_avatar).performClick();
            waitFor(() -> !Objects.equals(before, ReflectionHelpers.getField(info, "uploadKey")));
            ShadowDialog.getLatestDialog().findViewById(R.id.rl_first).performClick();
            File picked = png(new File(app.getCacheDir(), "picked.png"), color);
            screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", BitmapFactory.decodeFile(picked.getPath())));

            String key = (String) ReflectionHelpers.getField(info, "uploadKey");
            waitFor(() -> account.avatar != null && account.avatar.endsWith("/" + key));
            assertArrayEquals(Files.readAllBytes(new File(FileUtils.tempDirPath + "user/user_head.png").toPath()),
                    server.state().upload(key));
            // the profile loads the new avatar from where the replacement serves it
            waitFor(() -> server.state().lastRequest("/" + key) != null);
        }
    }

    @Test
    public void theInsuranceCardPhotosReachTheRenewalWithTheirKeys() throws Exception {
        String phone = "13700137020";
        AddInsuranceCardActivity card = cardWithTwoPhotos(phone);
        card.findViewById(R.id.update_photo_button).performClick();
        waitFor(card::isFinishing);

        JsonObject sent = JsonParser.parseString(server.state().lastRequest("/app.myInsuranceItemRenewal").body).getAsJsonObject();
        String[] keys = {sent.get("positiveImg").getAsString(), sent.get("negativeImg").getAsString()};
        JsonObject item = server.state().userByPhone(phone).insuranceItems.get(0);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(photo(i).toPath()), server.state().upload(keys[i]));
            assertEquals(server.address() + "/files/" + keys[i], item.getAsJsonArray("images").get(i).getAsString());
        }
    }

    @Test
    public void aSubmitWithoutTheBackPhotoThenWithItSendsEachSideOnce() throws Exception {
        AddInsuranceCardActivity card = cardWithPhotos("13700137022", 1);
        card.findViewById(R.id.update_photo_button).performClick();
        pickPhoto(card, 1);
        card.findViewById(R.id.update_photo_button).performClick();
        waitFor(card::isFinishing);

        JsonObject sent = JsonParser.parseString(server.state().lastRequest("/app.myInsuranceItemRenewal").body).getAsJsonObject();
        assertArrayEquals(Files.readAllBytes(photo(0).toPath()), server.state().upload(sent.get("positiveImg").getAsString()));
        assertArrayEquals(Files.readAllBytes(photo(1).toPath()), server.state().upload(sent.get("negativeImg").getAsString()));
    }

    @Test
    public void aCardUploadThatCannotReachTheServerIsToldToTheUser() throws Exception {
        AddInsuranceCardActivity card = cardWithTwoPhotos("13700137021");
        server.stop();
        card.findViewById(R.id.update_photo_button).performClick();
        // the sign-in's points pop-up is a toast too
        waitFor(() -> shadowOf(app).getShownToasts().stream().map(t -> t.getView() == null ? null : t.getView().findViewById(R.id.toast_content))
                .anyMatch(text -> text != null && card.getString(R.string.toast_net_fail).equals(((TextView) text).getText().toString())));
        assertFalse(card.isFinishing());
    }

    @Test
    public void recordsWithPhotosSyncAndTheReplacementHoldsTheirImages() throws Exception {
        quickLogin("13700137030");
        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        // two records as the add-record screen saves them: one item with the record's photos
        List<File> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            YGMedicalRecord record = new YGMedicalRecord();
            record.id = record.medicalRecordId = UUID.randomUUID().toString();
            String path = File.separator + MedicalRecordImageAdapter.baseDir + File.separator + user.id
                    + File.separator + record.id + File.separator + "photo" + i + ".png";
            photos.add(png(new File(MedicalRecordActivity.filesDirPath + path), i == 0 ? Color.RED : Color.BLUE));
            YGMedicalRecordItem item = new YGMedicalRecordItem();
            item._type = "MedicalRecordItem";
            item.name = app.getString(R.string.case_medical_record);
            item.images = new ArrayList<>(Collections.singletonList(path));
            record._type = "MedicalRecord";
            record.userId = user.id;
            record.date = record.synchronousDate = new Date();
            record.diseaseName = "感冒";
            record.items = new ArrayList<>(Collections.singletonList(item));
            record.itemsJSON = new Gson().toJson(record.items);
            MedicalRecordLoader.saveRecord(record, null);
        }

        MedicalRecordActivity records = Robolectric.buildActivity(MedicalRecordActivity.class,
                new Intent(app, MedicalRecordActivity.class)).setup().get();
        TextView info = (TextView) records.findViewById(R.id.tv_synchronous_info);
        waitFor(() -> records.getString(R.string.medical_record_synchronous_success).equals(info.getText().toString()));
        for (File photo : photos) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), server.state().upload("media-record/" + photo.getName()));
        }
    }

    /**
     * A new user's new insurance item, its card screen opened as the add-insurance screen opens it
     * (it asks for two upload tickets), both photos picked from the album and a birthday chosen.
     */
    private AddInsuranceCardActivity cardWithTwoPhotos(String phone) throws Exception {
        return cardWithPhotos(phone, 2);
    }

    private AddInsuranceCardActivity cardWithPhotos(String phone, int sides) throws Exception {
        quickLogin(phone);
        Map<String, Object> plan = new HashMap<>();
        plan.put("plan", "plan-qh-basic");
        new PostRequest("/app.myInsuranceItemInsert", new RequestParams(), plan, new CustomHttpResponseListener<YGInsuranceItem>() {
            @Override
            public void onSuccess(YGInsuranceItem item) {
            }
        });
        List<JsonObject> items = server.state().userByPhone(phone).insuranceItems;
        waitFor(() -> items.size() == 1);
        AddInsuranceCardActivity card = Robolectric.buildActivity(AddInsuranceCardActivity.class,
                new Intent(app, AddInsuranceCardActivity.class).putExtra("type", "EditInsurance")
                        .putExtra("id", items.get(0).get("id").getAsString())).setup().get();
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(card, "uploadedImages")).size() == 2);
        for (int i = 0; i < sides; i++) {
            pickPhoto(card, i);
        }
        card.findViewById(R.id.id_birthday_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_confirm).performClick();
        return card;
    }

    /** The side's photo picked from the album. */
    private void pickPhoto(AddInsuranceCardActivity card, int side) throws Exception {
        ShadowActivity screen = shadowOf(card);
        card.findViewById(side == 0 ? R.id.picture_up_iv : R.id.picture_back_iv).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(photo(side), side == 0 ? Color.GREEN : Color.ORANGE))));
    }

    private File photo(int side) {
        return new File(app.getCacheDir(), side == 0 ? "front.png" : "back.png");
    }

    private static File png(File file, Color color) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 40, 30);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }
}
