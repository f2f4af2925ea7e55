package cos.mos.youtubeplayer.utils;

/**
 * A view that is handed its presenter once the presenter exists.
 */
public interface ValueCallback<T> {
    void setPresenter(T presenter);
}
