/*
 * Custom layout that inflates the permission layout into itself and shows a fixed image.
 * hideForever records in the session that the view should not be shown again, using the context
 * kept from construction.
 */
package app.permission.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.resources.AppDrawables;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.provider.ServiceProvider;

public class PermissionView extends RelativeLayout {
    private Context context;
    public PermissionView(Context context)
    {
        super(context);
        this.context = context;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // findViewById below can reach the image.
        li.inflate(LayoutRes.permission, this, true);
        setPermissionImage();
    }

    private void setPermissionImage() {
        ((ImageView) findViewById(ViewIds.ivPermissionView)).setImageResource(AppDrawables.access_authority);
    }

    public void hideForever()
    {
        ServiceProvider.provideSession(context).setShowPermissionView(false);
    }

}
