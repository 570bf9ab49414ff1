package app.core.common.base;

import com.garnotra.ec.utils.ThrottledClickListener;

/**
 * View side of the app's MVP pairs; T is the presenter type.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    void setOnSingleClickListener(ThrottledClickListener listener);
}
