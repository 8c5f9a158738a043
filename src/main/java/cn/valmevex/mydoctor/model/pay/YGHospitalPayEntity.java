package cn.valmevex.mydoctor.model.pay;

import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.model.YGHospital;

import java.util.List;

/**
 * The hospitals a scanned code offers for paying; the pay cell preselects the first.
 */
public class YGHospitalPayEntity extends Entity {

    public List<YGHospital> hospitalList;
}
