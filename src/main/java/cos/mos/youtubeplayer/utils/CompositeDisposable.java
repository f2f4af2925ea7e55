/*
 * Collects io.reactivex.a.c_2 handles so they can be ended together: dispose calls a() on each
 * entry whose b() is false, then empties the set so it can be filled again.
 */
package cos.mos.youtubeplayer.utils;

import java.util.HashSet;

public class CompositeDisposable {
    /**
     * A HashSet, so adding the same handle twice keeps a single entry.
     */
    private HashSet<io.reactivex.disposables.Disposable> disposables = new HashSet<>();

    public void add(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    public void dispose() {
        for(io.reactivex.disposables.Disposable each: disposables) {
            if(!each.isDisposed()) {
                each.dispose();
            }
        }
        disposables.clear();
    }

    public void clear() {
        dispose();
    }
}
