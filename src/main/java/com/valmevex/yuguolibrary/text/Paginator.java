package com.valmevex.yuguolibrary.text;

public class Paginator {
    public static class Page {
        public int spacing = 0;    // 标签间隔
        public int pages = 0;          // 页数
    }

    /**
     * 按宽度计算标签数与间隔：多放一个后间隔不小于20则多放，否则平分剩余宽度
     */
    public static Page split(int width, int item, int margin) {
        Page result = new Page();
        int span = item + margin;
        // Example: width 300, item 50, margin 20 gives span 70, 4 pages and remainder 20. comp is
        // 6, below 20, so spacing becomes 6 + 20/4 = 11 with 4 pages.
        int rem = width % span;
        int pages = width / span;

        if (rem == 0 || pages == 0) {
            result.spacing = margin;
            result.pages = pages;
        } else {
            // Width below span gives pages 0 and is handled above, so pages is at least 1 here.
            int comp = (int) (margin - ((span - rem) / pages + 1 + 0.5f));

            if (comp < 20) {
                result.spacing = (int) (comp + (width - span * pages) / pages + 0.5f);
                result.pages = pages;
            } else {
                result.spacing = comp;
                result.pages = pages + 1;
            }
        }

        return result;
    }

    /***
     * 无条件计算标签分散数目
     *
     * @param width
     * @param item
     * @param margin
     * @return
     */
    public static Page splitEvenly(int width, int item, int margin) {
        Page result = new Page();
        int span = item + margin;
        result.pages = width / span;
        result.spacing = margin;
        return result;
    }
}
