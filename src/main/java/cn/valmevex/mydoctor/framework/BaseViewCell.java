package cn.valmevex.mydoctor.framework;

import android.content.Context;

/**
 * Cell bound to a view outside any list: bind(entity, view) fills it through updateView.
 */
public abstract class BaseViewCell<T extends Entity> extends EntityViewHolder<T> {

    public BaseViewCell(Context context) {
        super(context);
    }
}
