/*
 * Holds a RecentView so that RecentModuleProvideViewFactory can hand it out.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.RecentContract.RecentView;

public class RecentModule {
  RecentView view;

  public RecentModule(RecentView view) {
    this.view = view;
  }

  RecentView getView() {
    return view;
  }
}
