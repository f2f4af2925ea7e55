package cos.mos.youtubeplayer.record.contract;

import cos.mos.youtubeplayer.record.base.BaseContract;

/**
 * Base playback contract shared by other contracts: a controller with play, pause, stop and state,
 * and a callback that reports attachment.
 */
public interface PlayerContract {

    interface PlayerController extends BaseContract.BasePresenter {
        void play();

        void pause();

        void stop();

        /**
         * Redeclares getState from BaseContract.BasePresenter with the same signature.
         */
        @Override
        int getState();
    }

    interface PlayerCallback {
        boolean isAttached();

        void onDetached();
    }
}
