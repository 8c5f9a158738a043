/*
 * A list cell tied to a ListDataSource that shows a ListItem by copying the item's text into the
 * view with the given resource id.
 */
package cn.valmevex.mydoctor.framework;

import android.content.Context;

class ListDataSource$2 extends ListViewCell<ListItem> {
    final ListDataSource dataSource;
    
    ListDataSource$2(ListDataSource listdatasource, Context context1) {
        super(context1);
        dataSource = listdatasource;
    }

    @Override
    public void fillLayout() {
        setText(0x7f0c000b, ((ListItem)item).text);
    }

    @Override
    public void release() {
    }
}
