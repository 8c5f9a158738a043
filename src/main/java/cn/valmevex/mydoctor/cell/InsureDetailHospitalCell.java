package cn.valmevex.mydoctor.cell;

import android.content.Context;

import cn.valmevex.mydoctor.model.YGHospital;

/**
 * 保险详情中的医院列表单元：按医院行显示，赔付比例取自行上的 insurance
 */
public class InsureDetailHospitalCell extends BaseHospitalListCell<YGHospital> {

    public InsureDetailHospitalCell(Context context) {
        super(context);
    }
}
