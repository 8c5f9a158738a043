package cn.valmevex.mydoctor.main.ui;

/**
 * The user's read messages ("my messages" tab).
 */
public class NewsReadFragment extends NewsUnreadFragment {

    @Override
    protected boolean read() {
        return true;
    }
}
