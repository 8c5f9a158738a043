package cn.valmevex.mydoctor.cell;

import android.view.View;

/**
 * Told when a hot search word is tapped, with the tapped view and its word.
 */
public interface SearchTagClickListener {
    void onSearchTagClick(View tagView, String keyword);
}
