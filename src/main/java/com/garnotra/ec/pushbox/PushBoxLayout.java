/*
 * Builds the push-box screen lazily: setPresenter inflates the layout and binds the header, both
 * tabs, the push switch and the settings link. Selecting a tab shows its fragment, hides the
 * other, bolds the tab and tells the presenter the current tab index and back-press handler.
 * Dialogs go through one field, so a new message replaces the one on screen.
 * setOnSingleClickListener must run before setPresenter, and the view-changing methods need the
 * views that only that inflation creates.
 */
package com.garnotra.ec.pushbox;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialog;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.garnotra.ec.R;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;

/**
 * Push-box screen: title bar, push on/off area, the two tabs and the fragment container. Inert
 * until setPresenter runs, which inflates the layout.
 */
public class PushBoxLayout extends RelativeLayout implements PushBoxView {

    private PushBoxController presenter;
    private ThrottledClickListener clickListener;
    private CustomDialog dialog;
    /**
     * Null until setPresenter inflates the layout.
     */
    private CompoundButton cbPushBox;
    private TextView firstTabText, secondTabText;

    public PushBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSingleClickListener(ThrottledClickListener listener) {
        clickListener = listener;
    }

    /**
     * Inflates the layout; runs after setOnSingleClickListener, as the title bar and the tabs get
     * clickListener here.
     */
    @Override
    public void setPresenter(PushBoxController presenter) {
        this.presenter = presenter;
        Context context = getContext();
        // Inflates into this layout itself, so the findViewById calls below find the inflated
        // views.
        View view = inflate(context, R.layout.pushbox_view, this);
        ((PushNotiBoxActivity) context).initHeader(view, context.getString(ResourceIds.pushnotibox), true, false, clickListener);
        // Both tabs share clickListener, so the handler behind it tells them apart by view id.
        findViewById(ViewIds.llPushNotiFirstTab).setOnClickListener(clickListener);
        findViewById(ViewIds.llPushNotiSecondTab).setOnClickListener(clickListener);
        firstTabText = findViewById(ViewIds.txtFirstTabText);
        secondTabText = findViewById(ViewIds.txtSecondTabText);
        cbPushBox = findViewById(ViewIds.cbPushBox);
        // A click listener, not a change listener, so setting the state from code sends nothing.
        cbPushBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state after the click has toggled it, so the presenter gets the new
                // value.
                presenter.setPushEnabled(cbPushBox.isChecked());
            }
        });
        findViewById(ViewIds.txtPushNotiDetailText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openPushSettings();
            }
        });
    }

    @Override
    public CompoundButton getCbPushBox() {
        return cbPushBox;
    }

    @Override
    public void selectMallNewsTab() {
        // Show and hide run in their own transaction committed with state loss allowed, so it does
        // not throw after state is saved.
        showFragment(presenter.getMallNewsFragment(), presenter.getNormalFragment());
        markTab(true);
        // Index 0 is mall news and 1 is normal, matching the tab numbering PushBoxAdapter uses.
        presenter.setSelectedTab(0);
        // The visible tab's fragment takes the back press from now on.
        presenter.setFragmentListener(presenter.getMallNewsFragment().getBackPressHandler());
    }

    @Override
    public void selectNormalTab() {
        showFragment(presenter.getNormalFragment(), presenter.getMallNewsFragment());
        markTab(false);
        presenter.setSelectedTab(1);
        presenter.setFragmentListener(presenter.getNormalFragment().getBackPressHandler());
    }

    // Queued after the presenter's add transaction, so both fragments are added by then.
    private void showFragment(Fragment shown, Fragment hidden) {
        ((PushNotiBoxActivity) getContext()).getSupportFragmentManager().beginTransaction()
            .show(shown).hide(hidden).commitAllowingStateLoss();
    }

    private void markTab(boolean first) {
        // markTab(true) selects the first tab and bolds its text, while the second tab is
        // unselected and normal.
        findViewById(ViewIds.llPushNotiFirstTab).setSelected(first);
        findViewById(ViewIds.llPushNotiSecondTab).setSelected(!first);
        firstTabText.setTypeface(null, first ? Typeface.BOLD : Typeface.NORMAL);
        secondTabText.setTypeface(null, first ? Typeface.NORMAL : Typeface.BOLD);
    }

    @Override
    public void setHeaderButtonVisibility(int left, int right, String callFrom) {
        // Takes View visibility constants, such as VISIBLE or GONE, for the two header buttons.
        findViewById(ViewIds.ivLeftBtn).setVisibility(left);
        findViewById(ViewIds.ivRightBtn).setVisibility(right);
    }

    @Override
    public void setPushBoxAlarmSetting(int visibility) {
        // Shows or hides the push on/off area with a View visibility constant.
        findViewById(ViewIds.rlPushAlarmOnOffArea).setVisibility(visibility);
    }

    @Override
    public void setPushBoxTabVisible(int visibility) {
        findViewById(ViewIds.rlPushNotiTabArea).setVisibility(visibility);
    }

    @Override
    public void showAlertMessage(String message) {
        // The titled, centered and plain one-button dialogs all use the confirm label and the
        // shared dismiss listener.
        show(AppUtils.getInstance().createDialogWithTitle(getContext(), message,
            getContext().getString(ResourceIds.confirm), dismissListener));
    }

    @Override
    public void showErrorMessage(String message) {
        show(AppUtils.getInstance().createDialogWithGravity(getContext(), message, Gravity.CENTER,
            getContext().getString(ResourceIds.confirm), dismissListener));
    }

    @Override
    public void showResultMessage(String message) {
        show(AppUtils.getInstance().createOneButtonDialog(getContext(), message,
            getContext().getString(ResourceIds.confirm), dismissListener));
    }

    // The new dialog replaces the shown one; none once the screen is closing.
    private void show(CustomDialog next) {
        // Once the activity is finishing, nothing is shown and the current dialog is left as it
        // is.
        if (((PushNotiBoxActivity) getContext()).isFinishing()) return;
        AppUtils.getInstance().dismissSafely(dialog);
        dialog = next;
        dialog.show();
    }

    /**
     * Dismisses whichever dialog the field holds when the button is clicked.
     */
    private final OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };
}
