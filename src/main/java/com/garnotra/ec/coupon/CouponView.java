/*
 * Custom layout that implements the coupon view contract. Its children are inflated by `initView`,
 * which runs when `setPresenter` is called. A click listener is therefore only passed to the
 * header if `setOnSingleClickListener` came first. `setCouponListView` installs a new adapter for
 * a non-empty list, or shows the empty-state area. `showError` replaces any earlier dialog with a
 * two-button dialog: confirm closes the activity, and retry fetches again.
 */
package com.garnotra.ec.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.push.model.CouponData;
import app.dialog.CustomDialog;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;

import java.util.ArrayList;

public class CouponView extends RelativeLayout implements CouponViewContract {

    /**
     * Cast to `CouponActivity` in several methods, so this view only works inside that activity.
     */
    private Context context;
    private ThrottledClickListener clickListener;

    private CustomDialog dialog;
    private RecyclerView recyclerView;
    private CouponPresenter presenter;

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setCouponListView(ArrayList<CouponData> items) {
        // A null or empty list only reveals the empty-state area; any earlier adapter is left in
        // place.
        if (items != null && items.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Each call builds a new adapter over `items` and replaces the previous one.
            final CouponAdapter adapter = new CouponAdapter(items);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Set right after `setAdapter` but before the next layout pass creates holders, so
            // every holder receives this listener.
            adapter.setItemClickListener(new CouponAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int pos, String value, View child) {
                    // The presenter returns the URL as the activity result and finishes the
                    // activity.
                    presenter.onCouponSelected(pos, value, child);
                }
            });
            findViewById(ViewIds.rlCouponEmptyArea).setVisibility(View.GONE);
        } else {
            findViewById(ViewIds.rlCouponEmptyArea).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnSingleClickListener(ThrottledClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void initView() {
        // With `this` as the root, the inflated children are attached to this layout, and `v` is
        // this layout itself.
        View v = RelativeLayout.inflate(getContext(), LayoutRes.coupon_view, this);
        ((CouponActivity) getContext()).initHeader(v, context.getString(ResourceIds.coupon), true, false, clickListener);
        recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
    }

    @Override
    public void showError(CommonErrorCode error) {
        // No dialog is shown once the activity is finishing.
        if (!((CouponActivity) context).isFinishing()) {
            // The old dialog is dismissed before the field is overwritten, so at most one error
            // dialog is open.
            AppUtils.getInstance().dismissSafely(dialog);
            // No title is passed; the message is the error's detail text.
            dialog = AppUtils.getInstance().createTwoButtonDialog(context, error.getDetail(),
                    null, context.getString(ResourceIds.confirm), context.getString(ResourceIds.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            ((CouponActivity) context).finish();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The retry fetches without showing the loading dialog again.
                            presenter.fetchCouponList();
                        }
                    });
            dialog.show();
        }
    }

    @Override
    public void setPresenter(CouponPresenter presenter) {
        this.presenter = presenter;
        // Every call re-inflates the layout into this view, so it is expected to be called once.
        initView();
    }
}
