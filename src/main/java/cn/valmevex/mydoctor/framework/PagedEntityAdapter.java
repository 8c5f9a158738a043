/*
 * Keeps a list adapter's rows in step with a paged server endpoint, loading pages by a cursor id
 * and tracking whether more pages exist. refresh and loadMore both go through loadData, which
 * sends a request built by the subclass and passes the response to addItems. refresh replaces the
 * content rows, while a later page is appended by the parent adapter. Each notifyDataSetChanged
 * recomputes lastId from the last row that has an id, and loadMore sends that id as the cursor for
 * the next page. The loading and canLoadMore flags gate loadMore, and getView picks a cell for
 * load-more, placeholder and content rows.
 */
package cn.valmevex.mydoctor.framework;

import android.view.View;
import android.view.ViewGroup;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedEntityAdapter<T extends Entity> extends EntityListAdapter<T> {
    public interface PageListener {
        void onEmpty();

        void onNotEmpty();
    }

    public interface ResultCallback {
        void onResult(boolean hasMore);
    }

    public interface LoadMoreCallback {
        void onLoadMore();
    }

    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Cursor for the next page, taken in notifyDataSetChanged from the last row that has an id.
     */
    protected String lastId;
    /**
     * True while a load-more request is running; only loadMore sets it, and the load-more row
     * shows its spinner from it.
     */
    protected boolean loading;

    /**
     * Taken from each result's hasMore; once false, loadMore sends no request until a refresh
     * reports more.
     */
    private boolean canLoadMore = true;

    protected String url;

    private PageListener pageListener;

    public PagedEntityAdapter(String url) {
        this.url = url;
    }

    /**
     * A null id asks for the first page, which makes addItems replace the content rows; loading is
     * neither checked nor set here.
     */
    public void refresh(final RefreshCallback refreshCallback) {
        loadData(null, new ResultCallback() {

            @Override
            public void onResult(boolean hasMore) {
                if (refreshCallback != null) {
                    refreshCallback.onRefresh();
                }
                canLoadMore = hasMore;
            }
        });
    }

    public void loadMore(final LoadMoreCallback loadMoreCallback) {
        // No request is sent while one is running or after the last page. On the last page the
        // callback is still called at once so the caller can end its load-more UI. After a load,
        // the callback fires only when the page reports no more.
        if (!loading && canLoadMore) {
            loading = true;
            loadData(lastId, new ResultCallback() {

                @Override
                public void onResult(boolean hasMore) {
                    loading = false;
                    if (!hasMore && loadMoreCallback != null) {
                        loadMoreCallback.onLoadMore();
                    }

                    canLoadMore = hasMore;
                }
            });
        } else if (!canLoadMore && loadMoreCallback != null) {
            loadMoreCallback.onLoadMore();
        }
    }

    /**
     * Only the first row whose type and id match is removed, and the empty state and cursor are
     * then updated.
     */
    public boolean removeEntity(int entityType, String guid) {

        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            Entity entity = items.get(i);
            if (entity.getEntityType() == entityType && entity.id.equals(guid)) {
                items.remove(i);
                if (getRequestTag() != null) {
                }
                updateEmptyState();
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * When the load-more row is the only row left, the list is cleared so it reads as empty.
     */
    public void updateEmptyState() {
        if (items.size() == 1 && items.get(0).getEntityType() == LoadMoreEntity.loadMoreType) {
            clear();
        }
    }

    protected String getRequestTag() {
        return null;
    }

    /**
     * Paging of the requests: its count is the page size that tells a full page from the last
     * one. Null means no fixed page size.
     */
    protected NameCount getPaging() {
        return null;
    }

    /**
     * True when any row is neither a load-more nor a placeholder row; false for a null list.
     */
    protected boolean hasContentEntities() {
        if (items == null) {
            return false;
        }
        for (Entity entity : items) {
            if (entity.getEntityType() != LoadMoreEntity.loadMoreType
                    && entity.getEntityType() != PlaceholderEntity.placeholderType) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no content rows, the request tag goes out as the dialog tag. On a refresh of a list
     * that has content, it goes out as the loading tag instead. A load-more on content passes
     * neither. Both tags stay null unless a subclass overrides getRequestTag.
     */
    public void loadData(final String paramId, final ResultCallback resultCallback) {
        String dialogTag = null;
        String loadingTag = null;
        if (!hasContentEntities()) {
            dialogTag = getRequestTag();
        } else if (paramId == null) {
            loadingTag = getRequestTag();
        }

        RequestParams params = new RequestParams();
        buildRequest(params);

        boolean isOnLine = PermissionUtils.checkOnlineOrWarn();
        if (isOnLine) {
            loadMoreEnabled = true;
            new ApiRequest<List<T>>(url, params, paramId, new HttpResponseHandler<List<T>>() {

                @Override
                public void handleData(List<T> data) {
                    PagedEntityAdapter.this.onLoaded(data);
                    int pageSize = 0;
                    PagedEntityAdapter.this.addItems(data, paramId == null);
                    // With a page size, a full page means more may follow, so 20 rows at page size
                    // 20 give true and 19 give false. Without one, any non-empty page counts as
                    // more and only an empty page ends paging.
                    if (getPaging() != null) {
                        pageSize = getPaging().getPageCount();
                    }
                    if (pageSize > 0) {
                        resultCallback.onResult(data.size() >= pageSize);
                    } else {
                        resultCallback.onResult(data.size() > 0);
                    }
                }

                @Override
                public void onErrorResponse(HttpError error) {
                    super.onErrorResponse(error);
                    // An error is reported as the last page, so loadMore stops until a later
                    // refresh reports more.
                    resultCallback.onResult(false);
                }

            }, dialogTag, loadingTag);
        } else {
            // Offline: the callback reports no more pages and the load-more row is switched off.
            resultCallback.onResult(false);
            loadMoreEnabled = false;
            hideLoadMore();
        }
    }

    public void onLoaded(List<T> data) {
    }

    protected abstract void buildRequest(RequestParams params);

    @Override
    public void addItems(List datas, boolean back) {
        if (back) {
            if (datas.size() <= 0) {
                if (!items.isEmpty()) {
                    clear();
                }
                if (pageListener != null) {
                    pageListener.onEmpty();
                }
            } else {
                if (pageListener != null) {
                    pageListener.onNotEmpty();
                }
                //清除以前的数据
                for (int i = 0; i < items.size(); ) {
                    // The index advances only when a row is kept, because a removal shifts the
                    // next row into position i.
                    if (items.get(i).getEntityType() != LoadMoreEntity.loadMoreType) {
                        items.remove(i);
                    } else {
                        i++;
                    }
                }
                items.addAll(0, datas);
                notifyDataSetChanged();
            }
        } else {
            super.addItems(datas, back);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Scans from the end and prefers the id field, falling back to getId() when that field is
        // null; if no row has an id, lastId keeps its previous value.
        for (int i = items.size() - 1; i >= 0; i--) {
            Entity entity = items.get(i);
            if (entity.id != null) {
                lastId = entity.id;
                break;
            } else {
                if (!StringUtils2.isNullOrEmpty(entity.getId())) {
                    lastId = entity.getId();
                    break;
                }
            }
        }

        super.notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(getItemLayout(position), null);
        }

        // A recycled view carries its cell in its tag; a new cell is made only when the tag is
        // empty, chosen by the entity type at this position.
        ListViewCell updater = (ListViewCell) convertView.getTag();
        if (updater == null) {
            if (getEntity(position).getEntityType() == LoadMoreEntity.loadMoreType) {
                updater = new ListViewCell<LoadMoreEntity>(null) {

                    @Override
                    public void updateView() {
                        // While a load-more runs the spinner row is shown, with the empty hint
                        // under it when one is set.
                        if (loading) {
                            showViewById(R.id.ll_loading);
                            if (!StringUtils2.isNullOrEmpty(getEmptyHint())) {
                                setText2(R.id.tv_loading_other_info, getEmptyHint());
                                showViewById(R.id.tv_loading_other_info);
                            } else {
                                hideViewById(R.id.tv_loading_other_info);
                            }
                        } else {
                            hideViewById(R.id.ll_loading);
                        }
                    }

                    @Override
                    public void onRecycle() {

                    }

                };
            } else if (getEntity(position).getEntityType() == PlaceholderEntity.placeholderType) {
                updater = new ListViewCell<PlaceholderEntity>(null) {

                    @Override
                    public void updateView() {
                        setText2(R.id.title, entity.title);
                    }

                    @Override
                    public void onRecycle() {

                    }

                };
            } else {
                // Content rows get a cell for the entity's runtime class from createCell.
                updater = createCell(getEntity(position).getClass());
            }
        }

        setItemCount(updater);
        convertView.setTag(updater);
        updater.bind(getEntity(position), convertView, position);

        return convertView;
    }

    public void setPageListener(PageListener  pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Same as getContentEntities: the rows without the load-more and placeholder rows.
     */
    public List<Entity> getEntities() {
        return getContentEntities();
    }

    public List<Entity> getContentEntities() {
        // A new list is built on each call, so changing it does not change the adapter's rows.
        List<Entity> contentEntities = new ArrayList<Entity>();
        if (hasContentEntities()) {
            for (Entity entity : items) {
                if (entity.getEntityType() != LoadMoreEntity.loadMoreType
                        && entity.getEntityType() != PlaceholderEntity.placeholderType) {
                    contentEntities.add(entity);
                }
            }
        }
        return contentEntities;
    }

    public void removeEntities(int entityType, List<String> guids) {

        // Each guid removes its matching rows, and the empty state and cursor are updated once
        // after all removals.
        if (items != null) {
            for (String guid : guids) {
                for (int i = 0; i < items.size(); i++) {
                    Entity entity = items.get(i);
                    if (entity.getEntityType() == entityType && entity.id.equals(guid)) {
                        items.remove(i);
                        if (getRequestTag() != null) {
                        }
                    }
                }
            }
            updateEmptyState();
            notifyDataSetChanged();
        }
    }
}
