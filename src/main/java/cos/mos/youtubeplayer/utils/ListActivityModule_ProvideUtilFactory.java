package cos.mos.youtubeplayer.utils;

import cos.mos.youtubeplayer.PlayVideoActivity;

import dagger.internal.Factory;

/**
 * The name the activity components use for {@link PlayVideoActivityFactory}.
 */
public final class ListActivityModule_ProvideUtilFactory {
  private ListActivityModule_ProvideUtilFactory() {}

  public static Factory<PlayVideoActivity> create(ListActivityModule module) {
    return PlayVideoActivityFactory.create(module);
  }
}
