package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.VideoSearchContract.VideoSearchView;

public class SearchModule {
  VideoSearchView view;

  public SearchModule(VideoSearchView view) {
    this.view = view;
  }

  VideoSearchView getView() {
    return view;
  }
}
