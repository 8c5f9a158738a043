package cn.valmevex.mydoctor.fragment;

import cn.valmevex.mydoctor.model.YGSymptom;

import java.util.List;

/**
 * Told what was chosen in a choice fragment: the label, the ids picked, the symptoms picked (may
 * be empty) and the child filter (-1 for none).
 */
public interface OnChoiceListener {
    void didselect(String itemName, List<String> ids, List<YGSymptom> syms, int child);
}
