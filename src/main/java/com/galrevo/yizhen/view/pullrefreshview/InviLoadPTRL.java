/*
 * A pull-to-refresh list whose pulls never load data. Both pull directions are enabled and scroll
 * loading is off, and the listener ends each refresh as soon as it starts.
 */
package com.galrevo.yizhen.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InviLoadPTRL extends PullToRefreshListView {

  public InviLoadPTRL(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public InviLoadPTRL(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public InviLoadPTRL(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    setPullLoadEnabled(true);
    setPullRefreshEnabled(true);
    setScrollLoadEnabled(false);

    // Both indicators start as INVISIBLE, so neither header nor footer shows a loading state
    // before the first pull.
    getHeaderLoadingLayout().setState(ILoadingLayout.State.INVISIBLE);
    getFooterLoadingLayout().setState(ILoadingLayout.State.INVISIBLE);

    setOnRefreshListener(new OnRefreshListener<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Completes at once without fetching anything. The same holds for the pull-up branch
        // below.
        onPullDownRefreshComplete();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        onPullUpRefreshComplete();
      }
    });
  }
}
