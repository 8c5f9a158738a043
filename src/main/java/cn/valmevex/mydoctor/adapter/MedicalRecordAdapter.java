/*
 * Shows YGMedicalRecord entries in a list through the EntityListAdapter framework, registering the
 * c_medical_record layout for that class and building each cell as a MedicalRecordCell with the
 * author shown.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.MedicalRecordCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGMedicalRecord;

import java.util.List;

/**
 * 功能：MedicalRecord适配器
 */
public class MedicalRecordAdapter extends EntityListAdapter {

    private Context context;

    public MedicalRecordAdapter(Context context) {
        this.context = context;
        super.setInflater(LayoutInflater.from(this.context));
    }

    public void setRecords(List<YGMedicalRecord> items) {
        super.setItems((List) items);
    }

    @Override
    protected void registerViewTypes(ViewTypes viewTypes) {
        viewTypes.addType(YGMedicalRecord.class, R.layout.c_medical_record);
    }

    @Override
    protected ListViewCell createCell(Class cellType) {
        // cellType is ignored because YGMedicalRecord is the only registered type; the cell is
        // built with the context kept by the constructor.
        MedicalRecordCell cell = new MedicalRecordCell(context);
        cell.setShowAuther(true);
        return cell;
    }
}
