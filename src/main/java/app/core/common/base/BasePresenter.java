package app.core.common.base;

import android.os.Bundle;

/**
 * Presenter side of the app's MVP pairs.
 */
public interface BasePresenter<T> {

    /**
     * T is used by neither method; it only types the pair.
     */
    void start();

    void init(Bundle arguments);
}
