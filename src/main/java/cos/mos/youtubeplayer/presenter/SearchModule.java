/*
 * Holds a VideoSearchPresenter so that SearchModuleProvideViewFactory can hand it to injection as
 * it was given.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.VideoSearchContract.VideoSearchPresenter;

public class SearchModule {
  VideoSearchPresenter view;

  public SearchModule(VideoSearchPresenter view) {
    this.view = view;
  }

  VideoSearchPresenter getView() {
    return view;
  }
}
