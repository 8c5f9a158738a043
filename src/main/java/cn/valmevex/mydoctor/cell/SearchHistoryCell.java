/*
 * Renders a list of search-history words as clickable chips in a flow layout, sending taps on a
 * word to the controller and taps on the delete button to the delete listener. setHistoryWords
 * replaces the list, re-renders and shows the history area, and hideHistory hides it. Each
 * callback is skipped while unset.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.HistoryWords;
import cn.valmevex.mydoctor.model.YGSearchHistory;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import java.util.List;

public class SearchHistoryCell extends ListViewCell<YGSearchHistory> {
    private HistoryController controller;
    private DeleteListener deleteListener;

    public SearchHistoryCell(Context context) {
        super(context);
    }

    @Override
    public void render() {
        // A null or empty list rebuilds nothing and binds no delete button, so chips from an
        // earlier render stay visible.
        if (data.historyWordses != null && !data.historyWordses.isEmpty()) {
            FlowLayout flowLayout = (FlowLayout) findView(R.id.flowLayout);
            // Clears earlier chips so that repeated renders don't append duplicates.
            flowLayout.removeAllViews();
            flowLayout.setHorizontalSpacing(10);
            for (final HistoryWords words : data.historyWordses) {
                View view = View.inflate(context, R.layout.history_word_item, null);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setText(words.getNames());
                flowLayout.addView(view);
                // Each listener captures its own loop entry, and it reads controller at click
                // time, so a controller set after render still gets clicks.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (controller != null) {
                            controller.onHistoryItemClick(words);
                        }
                    }
                });
            }
            // "delete" routes clicks on the button to onClickDelete
            bindClick(R.id.historyDeleteButton, "delete");
        }
    }

    public void onClickDelete(View view) {
        if (deleteListener != null) {
            deleteListener.onHistoryClearRequested();
        }
    }

    public void setController(HistoryController controller) {
        this.controller = controller;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setHistoryWords(List<HistoryWords> historyWordses) {
        // Assumes data is already set, since the list is written into it.
        data.historyWordses = historyWordses;
        render();
        showHistory();
    }

    public void showHistory() {
        showView(R.id.historyArea);
    }

    public void hideHistory() {
        hideView(R.id.historyArea);
    }

    @Override
    public void onRecycle() {
    }
}
