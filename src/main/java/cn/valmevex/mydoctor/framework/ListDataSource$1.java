/*
 * A list cell tied to a ListDataSource; fillLayout and release do nothing, so its views stay as
 * they are whatever item it holds.
 */
package cn.valmevex.mydoctor.framework;

import android.content.Context;

class ListDataSource$1 extends ListViewCell {
    final ListDataSource dataSource;
    
    ListDataSource$1(ListDataSource listdatasource, Context context1) {
        super(context1);
        dataSource = listdatasource;
    }

    @Override
    public void fillLayout() {
    }

    @Override
    public void release() {
    }
}
