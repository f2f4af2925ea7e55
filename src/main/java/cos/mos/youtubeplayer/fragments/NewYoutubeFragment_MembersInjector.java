/*
 * Dagger members injector that assigns NewYoutubeFragment's package-private presenter field from a
 * Provider; passing a null fragment throws NullPointerException.
 */
package cos.mos.youtubeplayer.fragments;

import cos.mos.youtubeplayer.contract.ItemContract;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NewYoutubeFragment_MembersInjector implements MembersInjector<NewYoutubeFragment> {
	private final Provider<ItemContract.ItemAdapter> presenterProvider;

	public NewYoutubeFragment_MembersInjector(Provider<ItemContract.ItemAdapter> presenterProvider) {
		this.presenterProvider = presenterProvider;
	}

	public static MembersInjector<NewYoutubeFragment> create(
			Provider<ItemContract.ItemAdapter> presenterProvider) {
		return new NewYoutubeFragment_MembersInjector(presenterProvider);
	}

	@Override
	public void injectMembers(NewYoutubeFragment instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// The provider is asked on each injection; whether it returns a shared presenter depends
		// on its binding.
		instance.presenter = presenterProvider.get();
	}
}
