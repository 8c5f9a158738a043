/*
 * A list cell tied to a TimelineDataSource that shows one view while the data source's loading
 * flag is set and hides it otherwise, checked again each time fillLayout runs.
 */
package cn.valmevex.mydoctor.framework;

import android.content.Context;

class TimelineDataSource$4 extends ListViewCell {
    final TimelineDataSource dataSource;
    
    TimelineDataSource$4(TimelineDataSource timelinedatasource, Context context1) {
        super(context1);
        dataSource = timelinedatasource;
    }

    @Override
    public void fillLayout() {
        if(dataSource.loading)
            showView(0x7f0c02b2);
        else
            hideView(0x7f0c02b2);
    }

    @Override
    public void release() {
    }
}
