// Stand-in for the refresh library's layout interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout finishRefresh();
}
