/*
 * Fills a WebViewSearchFragment's injected fields. injectMembers rejects null, sets the child
 * fragment injector that DaggerFragment needs, and then takes a presenter from its provider on
 * every call; create is a static factory that does the same as the constructor.
 */
package cos.mos.youtubeplayer.fragments;

import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.contract.PlaylistEditContract;

import dagger.MembersInjector;

public final class WebViewSearchFragmentMembersInjector implements MembersInjector<WebViewSearchFragment> {


   private final javax.inject.Provider<dagger.android.DispatchingAndroidInjector<Fragment>> androidInjectorProvider;
   private final javax.inject.Provider<PlaylistEditContract.PlaylistEditView> presenterProvider;


   public WebViewSearchFragmentMembersInjector(javax.inject.Provider<dagger.android.DispatchingAndroidInjector<Fragment>> androidInjectorProvider,
         javax.inject.Provider<PlaylistEditContract.PlaylistEditView> presenterProvider) {
      this.androidInjectorProvider = androidInjectorProvider;
      this.presenterProvider = presenterProvider;
   }


   public static MembersInjector<WebViewSearchFragment> create(
         javax.inject.Provider<dagger.android.DispatchingAndroidInjector<Fragment>> androidInjectorProvider,
         javax.inject.Provider<PlaylistEditContract.PlaylistEditView> presenterProvider) {
      return new WebViewSearchFragmentMembersInjector(androidInjectorProvider, presenterProvider);
   }


   @Override
   public void injectMembers(WebViewSearchFragment instance) {
      if (instance == null) {
         throw new NullPointerException("Cannot inject members into a null reference");
      }
      dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, this.androidInjectorProvider);
      // Assigned directly, which works because presenter is package-private in the same package.
      instance.presenter = this.presenterProvider.get();
   }
}
