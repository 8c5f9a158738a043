/*
 * A list cell tied to a TimelineDataSource that shows a ListItem by putting the item's text into
 * the view with the given resource id.
 */
package cn.valmevex.mydoctor.framework;

import android.content.Context;

class TimelineDataSource$5 extends ListViewCell<ListItem> {
    final TimelineDataSource dataSource;
    
    TimelineDataSource$5(TimelineDataSource timelinedatasource, Context context1) {
        super(context1);
        dataSource = timelinedatasource;
    }

    @Override
    public void fillLayout() {
        setText(0x7f0c000b, ((ListItem)item).text);
    }

    @Override
    public void release() {
    }
}
