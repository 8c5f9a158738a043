package cn.valmevex.mydoctor.adapter;

import android.content.Context;

import cn.valmevex.mydoctor.adapter.recommend.HospitalSelectAdapter;
import cn.valmevex.mydoctor.model.YGHospital;

import java.util.List;

/**
 * The hospitals of the department shown; the hospital picked is highlighted while the department
 * it was picked in is the one shown.
 */
public class HospitalListAdapter extends HospitalSelectAdapter {
    private String sectionId;
    private String pickedHospitalId;
    private String pickedSectionId;

    public HospitalListAdapter(Context context, List<YGHospital> hospitals) {
        super(context, hospitals, false);
    }

    public void setSelection(String hospitalId, String sectionId) {
        pickedHospitalId = hospitalId;
        pickedSectionId = sectionId;
        updateSelected();
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
        updateSelected();
    }

    private void updateSelected() {
        selectedId = sectionId != null && sectionId.equals(pickedSectionId) ? pickedHospitalId : null;
        notifyDataSetChanged();
    }
}
