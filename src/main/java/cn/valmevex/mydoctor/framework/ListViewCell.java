package cn.valmevex.mydoctor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Row of an EntityListAdapter. The adapter keeps one cell per row view and binds it again for
 * every entity the view shows.
 *
 * The bound entity is in entity, data and dataModel, the context in context,
 * mContext and hostContext, the row view in rootView and itemView. Binding calls
 * updateView, which runs the binding hooks bind, bindData, bindView, render, refreshData and
 * refresh in that order; a tap on the row calls onClick, which runs onItemClick, onSelect and openDetail;
 * a long press calls onLongClick, which runs confirmDelete.
 * Every hook does nothing here.
 */
public abstract class ListViewCell<T extends Entity> extends EntityViewHolder<T> {

    protected T data;
    protected T dataModel;

    protected Context mContext;
    protected Context hostContext;

    protected View itemView;

    /**
     * Position of the bound row and the number of real rows (no placeholder or load-more row) in
     * the adapter.
     */
    protected int position;
    protected int itemCount;

    private boolean updating;

    public ListViewCell(Context context) {
        super(context);
        this.mContext = context;
        this.hostContext = context;
    }

    /**
     * A cell already bound to a view is recycled first.
     */
    public void bind(T entity, View rootView, int position) {
        if (this.rootView != null) {
            onRecycle();
        }
        this.position = position;
        bind(entity, rootView);
    }

    @Override
    public void bind(T entity, View rootView) {
        this.data = entity;
        this.dataModel = entity;
        this.itemView = rootView;
        super.bind(entity, rootView);
    }

    public void bindData(T entity, View rootView) {
        bind(entity, rootView);
    }

    /**
     * Runs the binding hooks. A hook that calls refresh while they run does not start them again.
     */
    @Override
    public void updateView() {
        if (updating) {
            return;
        }
        updating = true;
        try {
            bind();
            bindData();
            bindView();
            render();
            refreshData();
            refresh();
        } finally {
            updating = false;
        }
    }

    public void bind() {
    }

    public void bindData() {
    }

    public void bindView() {
    }

    public void render() {
    }

    public void refreshData() {
    }

    /**
     * Binds the current entity again.
     */
    public void refresh() {
        updateView();
    }

    /**
     * Called before a recycled cell is bound to another entity.
     */
    public void onRecycle() {
    }

    public void onClick() {
        onItemClick();
        onSelect();
        openDetail();
    }

    public void onItemClick() {
    }

    public void onSelect() {
    }

    public void openDetail() {
    }

    /**
     * A long press on the row asks to delete its entity.
     */
    public void onLongClick() {
        confirmDelete();
    }

    public void confirmDelete() {
    }

    public void setItemCount(int count) {
        this.itemCount = count;
    }

    public void setText(int id, String text) {
        setText2(id, text);
    }

    public void showView(int id) {
        showViewById(id);
    }

    public void hideView(int id) {
        hideViewById(id);
    }

    public void setClickAction(int id, String action) {
        bindClick(id, action);
    }

    public void setBackgroundRes(int resid) {
        rootView.setBackgroundResource(resid);
    }

    /**
     * setBackground and setLastBackground take a view id (0x7f0c..., the id type): the row that
     * takes the "last" variant shows that view (a divider or foot), the others hide it.
     */
    public void setBackground(int id) {
        hideViewById(id);
    }

    public void setLastBackground(int id) {
        showViewById(id);
    }

    public void showLoading(boolean cancelable) {
        showCancelableProgress(cancelable);
    }

    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    public void navigateTo(Intent intent) {
        context.startActivity(intent);
    }

    public void openIntent(Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Without an Activity context the intent is started without a result.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
