package cos.mos.youtubeplayer.contract;

/**
 * The search contract under the name the Dagger factory uses: the same roles as
 * {@link VideoSearchContract} (VideoSearchPresenter is what the search screen implements).
 */
public interface SearchContract extends VideoSearchContract {
}
