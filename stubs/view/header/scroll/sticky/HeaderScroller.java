package view.header.scroll.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for StikkyHeader's StikkyHeaderBuilder (it.carlom.stikkyheader, not on Maven Central),
 * under the names its caller uses: the list is padded by the header's height and, as it scrolls,
 * the header moves up with it, stopping at the collapsed height when sticky (else scrolling away).
 */
public class HeaderScroller {
    private final RecyclerView list;
    private View header;
    private int collapsedHeight;
    private boolean sticky;

    private HeaderScroller(RecyclerView list) {
        this.list = list;
    }

    public static HeaderScroller with(RecyclerView list) {
        return new HeaderScroller(list);
    }

    public HeaderScroller setHeader(int id, ViewGroup container) {
        header = container.findViewById(id);
        return this;
    }

    public HeaderScroller setCollapsedHeight(int px) {
        collapsedHeight = px;
        return this;
    }

    public HeaderScroller setStickyEnabled(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    public void apply() {
        final int height = header.getMeasuredHeight();
        list.setClipToPadding(false);
        list.setPadding(list.getPaddingLeft(), height, list.getPaddingRight(), list.getPaddingBottom());
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int limit = sticky ? height - collapsedHeight : height;
                header.setTranslationY(-Math.min(recyclerView.computeVerticalScrollOffset(), limit));
            }
        });
    }
}
