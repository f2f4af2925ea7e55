/*
 * Contract for injecting a RecentActivity's dependencies.
 */
package cos.mos.youtubeplayer;

public interface RecentActivityComponent {
    void inject(RecentActivity activity);

}
