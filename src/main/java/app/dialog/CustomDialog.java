/*
 * Builds a title-less Android dialog from one layout and keeps its parts as fields, each shown by
 * its setters. Text setters fill a view and make it visible, button setters also reveal the button
 * row, and the loading setters reveal a spinner and its message. setDismissLocked switches
 * back-press and outside-touch closing off or on together.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.resources.ViewIds;

import com.garnotra.ec.R;

/**
 * The app's dialog: optional title, one or two summary texts, a loading line and up to two
 * buttons. Built in the constructor, so the setters work before show(). Sizes are in px.
 */
public class CustomDialog extends Dialog {

    private final View titleBar;
    private final TextView title;
    private final TextView summary;
    private final TextView summary2;
    private final View loadingSpinner;
    private final TextView loadingMessage;
    private final View buttonGroup;
    private final Button leftButton;
    private final Button rightButton;

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // Lookups follow setContentView, so each field points into this dialog's layout for its
        // whole life.
        titleBar = findViewById(ViewIds.lLTitleBar);
        title = findViewById(ViewIds.tvTitle);
        summary = findViewById(ViewIds.tvSummary);
        summary2 = findViewById(ViewIds.tvSummary2);
        loadingSpinner = findViewById(ViewIds.loading_spinner);
        loadingMessage = findViewById(ViewIds.tvLoadingMessage);
        buttonGroup = findViewById(ViewIds.lLBtnGroup);
        leftButton = findViewById(ViewIds.btnLeft);
        rightButton = findViewById(ViewIds.btnRight);
    }

    // Dialog.setTitle(int) comes here too.
    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        // Reveals the title bar, so setting any title, even an empty one, shows it.
        titleBar.setVisibility(View.VISIBLE);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setButton(leftButton, text, listener);
    }

    public void setLeftButton(int textId, View.OnClickListener listener) {
        setButton(leftButton, getContext().getString(textId), listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setButton(rightButton, text, listener);
    }

    public void setRightButton(int textId, View.OnClickListener listener) {
        setButton(rightButton, getContext().getString(textId), listener);
    }

    // A button without text stays hidden.
    private void setButton(Button button, String text, View.OnClickListener listener) {
        // Null or empty text leaves the button, its listener and the row untouched; e.g.
        // setLeftButton("", l) shows nothing, so one button can be shown alone.
        if (text == null || text.isEmpty()) return;
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        // The row becomes visible with the first button set and is never hidden again here.
        buttonGroup.setVisibility(View.VISIBLE);
    }

    public void showSummaryText(String msg, float size) {
        showText(summary, msg, size);
    }

    /**
     * Mind the order: head goes to the first summary and msg to the second, both at the same px
     * size.
     */
    public void showSummaryPair(String msg, String head, float size) {
        showText(summary, head, size);
        showText(summary2, msg, size);
    }

    public void showSummaryWithGravity(String msg, float size, int gravity) {
        showText(summary, msg, size);
        // Gravity is set on the first summary only, and it stays for any later text.
        summary.setGravity(gravity);
    }

    public void showLoadingSummary(String msg, float size) {
        showLoading(msg);
        // The size is applied after showLoading, so only this path changes the loading text size;
        // showLoading alone keeps the layout's size.
        loadingMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void showLoading(String msg) {
        loadingSpinner.setVisibility(View.VISIBLE);
        loadingMessage.setText(msg);
        loadingMessage.setVisibility(View.VISIBLE);
    }

    private void showText(TextView view, String text, float size) {
        view.setText(text);
        // COMPLEX_UNIT_PX takes the size as raw pixels, so callers must pass a pixel value, not
        // sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Locked: neither back nor a touch outside closes the dialog.
     */
    public void setDismissLocked(boolean locked) {
        // Passing false restores both back and outside-touch cancelling.
        setCancelable(!locked);
        setCanceledOnTouchOutside(!locked);
    }
}
