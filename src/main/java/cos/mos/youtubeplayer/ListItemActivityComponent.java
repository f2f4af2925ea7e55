/*
 * Contract for injecting a ListItemActivity's dependencies.
 */
package cos.mos.youtubeplayer;

public interface ListItemActivityComponent {
  void inject(ListItemActivity activity);
}
