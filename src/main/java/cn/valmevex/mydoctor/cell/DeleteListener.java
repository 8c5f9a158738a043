package cn.valmevex.mydoctor.cell;

/**
 * Told when the history cell's delete button is tapped.
 */
public interface DeleteListener {
    void onHistoryClearRequested();
}
