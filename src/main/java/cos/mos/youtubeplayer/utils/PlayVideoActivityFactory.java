/*
 * Dagger factory that supplies the PlayVideoActivity held by a ListActivityModule; get and
 * provideActivity both read it from the module on every call.
 */
package cos.mos.youtubeplayer.utils;

import cos.mos.youtubeplayer.PlayVideoActivity;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class PlayVideoActivityFactory implements dagger.internal.Factory {
  private final ListActivityModule module;
  @Override
  public Object get() {
    return provideActivity();
  }
  public PlayVideoActivityFactory(ListActivityModule module) {
    this.module = module;
  }
  public PlayVideoActivity provideActivity() {
    // Fails with the given message instead of returning null when the module holds no activity.
    return dagger.internal.Preconditions.checkNotNull(module.getActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
  public static dagger.internal.Factory<PlayVideoActivity> create(ListActivityModule module) {
    return new PlayVideoActivityFactory(module);
  }
}
