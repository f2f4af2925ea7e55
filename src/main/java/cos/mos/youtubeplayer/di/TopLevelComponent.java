/*
 * Entry point that injects TopLevelActivity; DaggerTopLevelComponent.create() returns an
 * implementation.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.TopLevelActivity;

public interface TopLevelComponent
{
    void inject(TopLevelActivity authenticationActivity);
}
