/*
 * Contract for injecting a SearchActivity's dependencies.
 */
package cos.mos.youtubeplayer;

public interface SearchActivityComponent {
    void inject(SearchActivity activity);
}
