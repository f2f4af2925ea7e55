package cos.mos.youtubeplayer.utils;

import cos.mos.youtubeplayer.PlayVideoActivity;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class PlayVideoActivityFactory implements dagger.a.c_2 {
  private final ListActivityModule module;
  @Override
  public Object b() {
    return provideActivity();
  }
  public PlayVideoActivityFactory(ListActivityModule module) {
    this.module = module;
  }
  public PlayVideoActivity provideActivity() {
    return dagger.a.g.a(module.getActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
  public static dagger.a.c_2<PlayVideoActivity> create(ListActivityModule module) {
    return new PlayVideoActivityFactory(module);
  }
}
