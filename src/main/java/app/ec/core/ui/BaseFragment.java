package app.ec.core.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the push-box tab fragments.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Left for subclasses to set; nothing here assigns it.
     */
    protected View rootView;

    public abstract int getItemCount();

    public abstract BackPressHandler getBackPressHandler();

    /**
     * Lets the hosting activity ask the shown fragment first on back.
     */
    public interface BackPressHandler {
        boolean onBackPressed();
    }
}
