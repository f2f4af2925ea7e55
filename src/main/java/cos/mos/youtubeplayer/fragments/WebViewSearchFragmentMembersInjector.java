package cos.mos.youtubeplayer.fragments;

import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.contract.PlaylistEditContract;

import dagger.MembersInjector;

public final class WebViewSearchFragmentMembersInjector implements MembersInjector<WebViewSearchFragment> {


   private final javax.a.a_2<dagger.android.c_2<Fragment>> androidInjectorProvider;
   private final javax.a.a_2<PlaylistEditContract.PlaylistEditView> presenterProvider;


   public WebViewSearchFragmentMembersInjector(javax.a.a_2<dagger.android.c_2<Fragment>> androidInjectorProvider,
         javax.a.a_2<PlaylistEditContract.PlaylistEditView> presenterProvider) {
      this.androidInjectorProvider = androidInjectorProvider;
      this.presenterProvider = presenterProvider;
   }


   public static MembersInjector<WebViewSearchFragment> create(
         javax.a.a_2<dagger.android.c_2<Fragment>> androidInjectorProvider,
         javax.a.a_2<PlaylistEditContract.PlaylistEditView> presenterProvider) {
      return new WebViewSearchFragmentMembersInjector(androidInjectorProvider, presenterProvider);
   }


   @Override
   public void injectMembers(WebViewSearchFragment instance) {
      if (instance == null) {
         throw new NullPointerException("Cannot inject members into a null reference");
      }
      dagger.android.support.c_2.a(instance, this.androidInjectorProvider);
      instance.presenter = this.presenterProvider.b();
   }
}
