package cn.valmevex.mydoctor.view.time;

/**
 * Told when the current item of a WheelView changes, with the old and the new item index.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
