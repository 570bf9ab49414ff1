/*
 * Push settings screen as a custom RelativeLayout. It reads the push token and login state from
 * the session when it is built, then setOnSingleClickListener and init must run before anything
 * else, because init inflates the layout that every other method uses. updateSettings and
 * updateNormalPushState draw the switches from stored flags through setSwitchState, which enables
 * each switch only when system notifications allow that push type. User toggles reach
 * checkedChangeListener. Popup and etiquette changes are saved locally, while the other types go
 * to presenter.savePushSettings, whose success comes back through updatePushFlag. Row touch
 * listeners send the user to the system settings or to login before a switch can be used.
 */
package com.garnotra.ec.pushsetting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import app.shared.core.R;

import app.dialog.CustomDialog;
import app.provider.ServiceProvider;

import com.garnotra.ec.login.LoginActivity;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;

import java.util.Calendar;
import java.util.Locale;

public class PushSettingView extends RelativeLayout implements PushSettingUi {

    private PushSettingPresenter presenter;

    /**
     * Read once in the constructor. When it is null, setSwitchState forces every switch off; when
     * it is null or shorter than 5 characters, checkedChangeListener shows the token-missing
     * dialog instead of saving.
     */
    private String pushToken;

    /**
     * Shared by the system-settings prompt, the reconnect dialog and the token-missing dialog.
     * Each of them dismisses the current one before creating its own, so at most one is tracked at
     * a time.
     */
    private CustomDialog dialog;
    /**
     * The result message dialog is tracked apart from dialog, so showing a result does not dismiss
     * a reconnect or settings prompt.
     */
    private CustomDialog messageDialog;

    private Switch cbManualPush;
    private Switch cbAutoPush;
    private Switch cbAutoPurchasePush;
    private Switch cbAutoPromotionPush;
    private Switch cbPopUpPush; // 앱 팝업창으로 수신
    private Switch cbEtiquettePush; // 에티켓 푸시서비스 사용

    private RelativeLayout rlMallNewsPushArea;
    private RelativeLayout rlMallNewsPushSubArea;

    private RelativeLayout rlNormalPushArea;
    private RelativeLayout rlNormalPushSubArea;

    private RelativeLayout rlNormalPurchaseArea;
    private RelativeLayout rlNormalPromotionArea;

    private RelativeLayout rlSystemNotificationArea;

    private EditText startTime; // 에티켓 시간 선택
    private EditText endTime; // 에티켓 시간 선택

    private LinearLayout llTimerSetting; // 에티켓 시간 선택
    private Context context;
    private ThrottledClickListener singleClickListener;
    private String language;
    
    /**
     * Start empty. updateSettings and the time picker fill them, and they are copied into the time
     * fields whenever the etiquette switch is shown as on.
     */
    private String etiquetteStartTime = "";
    private String etiquetteEndTime = "";

    /**
     * Both start from the session in the constructor and can be replaced through the setters.
     * updateNormalPushState needs both to be true before the normal push switch is usable, and the
     * normal row listener opens login when loginDone is false.
     */
    private boolean autoLogin;
    private boolean loginDone;
    public PushSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pushToken = ServiceProvider.provideSession(getContext()).getPushToken();

        autoLogin = ServiceProvider.provideSession(getContext()).isAutoLogin();
        loginDone = ServiceProvider.provideSession(getContext()).isLoggedIn();
    }

    public Switch getCbAutoPromotionPush() {
        return cbAutoPromotionPush;
    }

    public Switch getCbAutoPurchasePush() {
        return cbAutoPurchasePush;
    }

    public Switch getCbAutoPush() {
        return cbAutoPush;
    }

    public Switch getCbManualPush() {
        return cbManualPush;
    }

    public CustomDialog getDialog() {
        return dialog;
    }

    public CustomDialog getcafe24Dialog() {
        return messageDialog;
    }

    public RelativeLayout getRlNormalPushSubArea() {
        return rlNormalPushSubArea;
    }

    @Override
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Override
    public void setLoginDone(boolean loginDone) {
        this.loginDone = loginDone;
    }

    public void setNormalPushSubAreaVisible(int visibility) {
        rlNormalPushSubArea.setVisibility(visibility);
    }

    @Override
    public void setOnSingleClickListener(ThrottledClickListener listener) {
        this.singleClickListener = listener;
    }

    /**
     * Goes through setSwitchState, so the change does not fire checkedChangeListener and trigger a
     * save.
     */
    public void setPushSettingAutoPromotionFlag(boolean isChecked) {
        setSwitchState(cbAutoPromotionPush, PushType.promotion, isChecked);
    }

    public void setPushSettingAutoPurchaseFlag(boolean isChecked) {
        setSwitchState(cbAutoPurchasePush, PushType.purchase, isChecked);
    }


    /**
     * Asks the user to enable system notifications; the settings button opens the app's
     * notification page through the presenter. Nothing is shown once the activity is finishing.
     */
    public void showPushOnDialog() {
        if(!((PushSettingActivity) getContext()).isFinishing()) {
            AppUtils.getInstance().dismissSafely(dialog);
            dialog = AppUtils.getInstance().createTitledTwoButtonDialog(
                    getContext(),
                    getContext().getString(R.string.pushsetting_system_push_on_popup_title),
                    getContext().getString(R.string.pushsetting_system_push_on_popup_des),
                    null,
                    getContext().getString(R.string.cancel),
                    getContext().getString(R.string.setting),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            presenter.openAppNotificationSettings();
                        }
                    }
            );
            dialog.show();
        }
    }

    /**
     * The transition is posted to the UI thread of the activity that hosts this view.
     */
    @Override
    public void overridePushTransition() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Replaces any earlier result dialog with a new one showing message; skipped when the activity
     * is finishing.
     */
    @Override
    public void showMessageDialog(String message) {
        if (!((PushSettingActivity) context).isFinishing()) {
            AppUtils.getInstance().dismissSafely(messageDialog);
            messageDialog = AppUtils.getInstance().createTitledDialog(
                    context,
                    context.getString(R.string.push_notification_setting),
                    message,
                    context.getString(R.string.confirm),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            messageDialog.dismiss();
                        }
                    });
            messageDialog.show();
        }
    }

    /**
     * Inflates the layout into this view and looks up every widget the other methods use.
     * singleClickListener has to be set first, since it is passed to the header here.
     */
    public void initViews() {
        // inflate layout view
        View layout = RelativeLayout.inflate(getContext(), R.layout.pushsetting_view, this);

        // create app bar
        ((PushSettingActivity) getContext()).initHeader(layout, getContext().getString(R.string.push_notification_setting), true, false, singleClickListener);

        cbManualPush = (Switch) layout.findViewById(R.id.cbMallNewsPushBox);
        cbPopUpPush = (Switch) layout.findViewById(R.id.cbPopUpPushBox);
        startTime = (EditText) layout.findViewById(R.id.etStartTime);
        endTime = (EditText) layout.findViewById(R.id.etEndTime);
        cbEtiquettePush = (Switch) layout.findViewById(R.id.cbEtiquetteBox);
        llTimerSetting = (LinearLayout) layout.findViewById(R.id.llTimerSetting);
        cbAutoPush = (Switch) layout.findViewById(R.id.cbNormalPushBox);
        cbAutoPurchasePush = (Switch) layout.findViewById(R.id.cbPurchasePushBox);
        cbAutoPromotionPush = (Switch) layout.findViewById(R.id.cbPromotionPushBox);

        rlNormalPushSubArea = (RelativeLayout) layout.findViewById(R.id.rlNormalPushSubArea);

        rlSystemNotificationArea = (RelativeLayout) layout.findViewById(R.id.rlSystemNodificationArea);

        // 새소식 푸시 알림
        rlMallNewsPushArea = (RelativeLayout) layout.findViewById(R.id.rlMallNewsPushArea);
        rlMallNewsPushSubArea = (RelativeLayout) layout.findViewById(R.id.rlMallNewsPushSubArea);

        // 주문정보 푸시 알림
        rlNormalPushArea = (RelativeLayout) layout.findViewById(R.id.rlNormalPushArea);
        rlNormalPushSubArea = (RelativeLayout) layout.findViewById(R.id.rlNormalPushSubArea);
        rlNormalPurchaseArea = (RelativeLayout) layout.findViewById(R.id.rlNormalPurchaseArea);
        rlNormalPromotionArea = (RelativeLayout) layout.findViewById(R.id.rlNormalPromotionArea);

        // hide normal push area for languages other than Korean
        if (language != null && !language.equals(Locale.KOREA.getLanguage())) {
            rlNormalPushArea.setVisibility(View.GONE);
        }

        // The tags set below are read by presenter.isNotificationEnabled. manual selects the
        // "mall_news" channel, while all, purchase and promotion select the "normal" channel.
        rlMallNewsPushArea.setOnTouchListener(mallNewsTouchListener);
        rlMallNewsPushSubArea.setOnTouchListener(mallNewsTouchListener);
        rlMallNewsPushArea.setTag(PushType.manual);
        rlMallNewsPushSubArea.setTag(PushType.manual);

        rlNormalPushArea.setOnTouchListener(normalTouchListener);
        rlNormalPurchaseArea.setOnTouchListener(normalTouchListener);
        rlNormalPromotionArea.setOnTouchListener(normalTouchListener);

        rlNormalPushArea.setTag(PushType.all);
        rlNormalPurchaseArea.setTag(PushType.purchase);
        rlNormalPromotionArea.setTag(PushType.promotion);

        // Both time fields open the same picker; showTimePicker tells them apart by view id.
        startTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(view);
            }
        });

        endTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(view);
            }
        });
    }

    /**
     * Stores the presenter and language before inflating, because initViews reads the language.
     */
    @Override
    public void init(PushSettingPresenter presenter, String language) {
        this.presenter = presenter;
        this.language = language;
        initViews();
    }

    /**
     * The presenter is set only through init; this override leaves it unchanged.
     */
    @Override
    public void setPresenter(PushSettingPresenter presenter) {

    }

    /**
     * Replaces any dialog in the shared slot with a centered reconnect message; skipped when the
     * activity is finishing.
     */
    @Override
    public void showReconnectDialog() {
        if (!((PushSettingActivity) context).isFinishing()) {
            AppUtils.getInstance().dismissSafely(dialog);
            dialog = AppUtils.getInstance().createDialogWithGravity(
                    context,
                    context.getString(R.string.please_reconnent),
                    Gravity.CENTER,
                    context.getString(R.string.confirm),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Draws the mall news, popup and etiquette switches from stored values. It must run before
     * updateNormalPushState, which relies on the system notification hint visibility set here.
     */
    @Override
    public void updateSettings(
            boolean isPush,
            boolean isPopUpFlag,
            boolean isPushEtiquetteFlag,
            String etiquetteFlagStartTime,
            String etiquetteFlagEndTime) {
        
        // Stored first so the etiquette branch below and later switch toggles show these times.
        etiquetteStartTime = etiquetteFlagStartTime;
        etiquetteEndTime = etiquetteFlagEndTime;

        // Write push notification setting values into UI
        boolean isPushEnabled = setSwitchState(cbManualPush, PushType.manual, isPush);

        // The sub area follows the stored flag even when the switch itself is disabled by system
        // settings.
        if (isPush) {
            rlMallNewsPushSubArea.setVisibility(View.VISIBLE);
        } else {
            rlMallNewsPushSubArea.setVisibility(View.GONE);
        }

        // The hint telling the user to enable system notifications appears only when mall news
        // pushes are blocked.
        if (isPushEnabled) {
            rlSystemNotificationArea.setVisibility(View.GONE);
        } else {
            rlSystemNotificationArea.setVisibility(View.VISIBLE);
        }

        // Populate pushUseFlag values with saved values
        setSwitchState(cbPopUpPush, PushType.manual, isPopUpFlag);
        setSwitchState(cbEtiquettePush, PushType.etiquette, isPushEtiquetteFlag);

        if (isPushEtiquetteFlag) {
            llTimerSetting.setVisibility(View.VISIBLE);
            startTime.setText(etiquetteStartTime);
            endTime.setText(etiquetteEndTime);

        } else {
            llTimerSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the normal push switch and its purchase and promotion sub switches. They are usable
     * only when loginDone and autoLogin are both true; otherwise the master is forced off and
     * disabled. For example, with pur true, pro false and cc "KR", the master turns on, purchase
     * turns on, promotion turns off and the sub area shows. The same flags with cc "US" hide the
     * sub area. cc must be non-null whenever either flag is true.
     */
    @Override
    public void updateNormalPushState(boolean isPushPur, boolean isPushPro, String cc) {

        boolean isPushEnabled = false;

        if (loginDone && autoLogin) {
            cbAutoPush.setEnabled(true);
            cbAutoPush.setClickable(true);

            // The master switch is on when at least one of purchase or promotion is on.
            if (!isPushPur && !isPushPro) {
                isPushEnabled = setSwitchState(cbAutoPush, PushType.auto, false);
                setNormalPushSubAreaVisible(View.GONE);
            } else {
                isPushEnabled = setSwitchState(cbAutoPush, PushType.auto, true);
                setNormalPushSubAreaVisible(View.VISIBLE);

                if (cc.equalsIgnoreCase(Locale.KOREA.getCountry())) {
                    // populate values into UI
                    setSwitchState(cbAutoPurchasePush, PushType.purchase, isPushPur);
                    // In Korea, isPushEnabled ends up as the permission result of the promotion
                    // switch; elsewhere it comes from the master switch.
                    isPushEnabled = setSwitchState(cbAutoPromotionPush, PushType.promotion, isPushPro);
                    rlNormalPushSubArea.setVisibility(View.VISIBLE);
                } else { // hide sub areas outside of South Korea
                    rlNormalPushSubArea.setVisibility(View.GONE);
                }
            }

        } else {
            isPushEnabled = setSwitchState(cbAutoPush, PushType.auto, false);
            cbAutoPush.setEnabled(false);
            cbAutoPush.setClickable(false);
            setNormalPushSubAreaVisible(View.GONE);
        }

        // The hint stays hidden only when normal pushes are allowed and updateSettings already hid
        // it; in every other case it is shown.
        if (isPushEnabled && rlSystemNotificationArea.getVisibility() == View.GONE) {
            rlSystemNotificationArea.setVisibility(View.GONE);
        } else {
            rlSystemNotificationArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets a switch's checked state without firing checkedChangeListener and returns whether
     * system notifications allow pushType. A switch whose pushes are blocked is disabled and keeps
     * no change listener, so user changes to it never reach the presenter.
     */
    public boolean setSwitchState(Switch switchButton, PushType pushType, boolean isOn) {
        boolean enabled = false;
        switchButton.setOnCheckedChangeListener(null);
        // Sets the tag before the check because presenter.isNotificationEnabled reads the PushType
        // from it.
        switchButton.setTag(pushType);

        if (!presenter.isNotificationEnabled(switchButton)) {
            switchButton.setEnabled(false);
            switchButton.setClickable(false);
            enabled = false;
        } else {
            switchButton.setEnabled(true);
            switchButton.setClickable(true);
            if (pushToken != null) {
                if (isOn) {
                    switchButton.setChecked(true);
                } else {
                    switchButton.setChecked(false);
                }
            } else {
                // Without a push token, a stored on-flag is reset to off in the session and the
                // switch is shown unchecked.
                if (isOn) {
                    ServiceProvider.provideSession(context).setPushEnabled(pushType, false);
                }
                switchButton.setChecked(false);
            }

            // Reattached only after setChecked, so only later user toggles trigger a save.
            switchButton.setOnCheckedChangeListener(checkedChangeListener);
            enabled = true;
        }

        return enabled;
    }
    /**
     * Called by the presenter after the server accepts a save. Here isPush is the mall news flag,
     * isAuto the purchase flag and isPromotion the promotion flag. It returns an empty message for
     * popup, etiquette, all and old.
     */
    @Override
    public String updatePushFlag(PushType pushType, boolean isPush, boolean isAuto, boolean isPromotion, String cc) { // set flag and return message
        String flagMessage = "";

        if (pushType == PushType.manual) {
            flagMessage = presenter.updatePushStatus(pushType, isPush);

            if (isPush) {
                rlMallNewsPushSubArea.setVisibility(View.VISIBLE);
            } else {
                rlMallNewsPushSubArea.setVisibility(View.GONE);
            }
        } else if (pushType == PushType.auto) {
            // Both flags are stored, but the message comes from the promotion call. The sub area
            // shows only when both are on.
            presenter.updatePushStatus(PushType.purchase, isAuto); // 자동 구매 알림
            flagMessage = presenter.updatePushStatus(PushType.promotion, isPromotion); // 자동 프로모션 알림
            if (isAuto && isPromotion) {
                setNormalPushSubAreaVisible(View.VISIBLE);
            } else {
                setNormalPushSubAreaVisible(View.GONE);
            }
        } else if (pushType == PushType.purchase || pushType == PushType.promotion) {
            // For example, pushType purchase with isAuto false and isPromotion true stores
            // purchase off and leaves the layout alone. Only when both flags are off is the whole
            // normal section redrawn, which turns the master switch off.
            flagMessage = presenter.updatePushStatus(pushType, pushType == PushType.purchase ? isAuto : isPromotion);

            if (!isAuto && !isPromotion) {
                setNormalPushSubAreaVisible(View.GONE);
                updateNormalPushState(isAuto, isPromotion, cc);
            }
        }

        return flagMessage;
    }

    /**
     * Opens a 24-hour picker that starts at the current time. It writes the chosen "HH:mm" into
     * the tapped field and stores it under the start or end key.
     */
    public void showTimePicker(final View view) {
        // Get Current Time
        final Calendar c = Calendar.getInstance();

        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                String sHour;
                // Pads to two digits, for example 7 and 5 become "07:05".
                if (hourOfDay < 10) {
                    sHour =  "0" + hourOfDay;
                } else {
                    sHour =  hourOfDay + "";
                }

                String sMinute;
                if (minute < 10) {
                    sMinute = "0" + minute;
                } else {
                    sMinute = minute + "";
                }

                String strTime = sHour + ":" + sMinute;
                ((EditText) view).setText(strTime);

                // Any field other than etStartTime is treated as the end time.
                if (view.getId() == R.id.etStartTime) {
                    presenter.saveSetting("key_is_push_etiquette_start_time", strTime);
                    etiquetteStartTime = strTime;
                } else {
                    presenter.saveSetting("key_is_push_etiquette_end_time", strTime);
                    etiquetteEndTime = strTime;
                }

                Toast.makeText(getContext(), context.getString(R.string.etiquette_time_saved), Toast.LENGTH_SHORT).show();
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    // listener
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (pushToken == null || pushToken.length() < 5) {
                if (!((PushSettingActivity) context).isFinishing()) {
                    AppUtils.getInstance().dismissSafely(dialog);
                    dialog = AppUtils.getInstance().createOneButtonDialog(
                            context,
                            context.getString(R.string.push_alarm_token_missing),
                            context.getString(R.string.confirm),
                            new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Confirming the token-missing dialog calls presenter.start,
                                    // which loads the session if it is not loaded yet.
                                    presenter.start();
                                }
                            });
                    dialog.show();
                }
                return;
            }

            PushType pushType = null;

            int id = buttonView.getId();
            if (id == R.id.cbMallNewsPushBox) {
                pushType = PushType.manual;
            } else if (id== R.id.cbNormalPushBox) {
                pushType = PushType.auto;

                // getCountry must be non-null. In Korea, the sub switches are set to match the
                // parent without firing their own listeners.
                if (ServiceProvider.provideSession(context).getCountry().equalsIgnoreCase(Locale.KOREA.getCountry())) {
                    // in Korea, sub switches follow the normal push switch
                    setSwitchState(cbAutoPurchasePush, PushType.purchase, isChecked);
                    setSwitchState(cbAutoPromotionPush, PushType.promotion, isChecked);
                }
            } else if (id == R.id.cbPurchasePushBox) {
                pushType = PushType.purchase;
            } else if (id == R.id.cbPromotionPushBox) {
                pushType = PushType.promotion;
            } else if (id == R.id.cbPopUpPushBox) {
                presenter.updatePushStatus(PushType.popup, cbPopUpPush.isChecked());
                return;
            } else if (id == R.id.cbEtiquetteBox) {
                presenter.updatePushStatus(PushType.etiquette, cbEtiquettePush.isChecked());
                if (cbEtiquettePush.isChecked()) {
                    llTimerSetting.setVisibility(View.VISIBLE);
                    startTime.setText(etiquetteStartTime);
                    endTime.setText(etiquetteEndTime);
                } else {
                    llTimerSetting.setVisibility(View.GONE);
                }
                return;
            }

            // The presenter dismisses this loading dialog in both the success and failure
            // callbacks. The request carries the current mall news, purchase and promotion switch
            // states, not the master switch itself.
            AppUtils.getInstance().showLoadingDialog(context);
            presenter.savePushSettings(pushType, cbManualPush.isChecked(), cbAutoPurchasePush.isChecked(), cbAutoPromotionPush.isChecked());
        }
    };

    /**
     * When a mall news row is released while its notifications are blocked, it shows the settings
     * prompt and returns false. Every other event returns true and is marked consumed.
     */
    private View.OnTouchListener mallNewsTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!presenter.isNotificationEnabled(v)) {
                    showPushOnDialog();
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Works like mallNewsTouchListener, and also opens LoginActivity with request code 1 when no
     * member is logged in. The settings prompt takes priority over the login check.
     */
    private OnTouchListener normalTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!presenter.isNotificationEnabled(v)) {
                    showPushOnDialog();
                    return false;
                }

                if (!loginDone) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((PushSettingActivity) context).startActivityForResult(intent, 1);
                    return false;
                }
            }
            return true;
        }
    };
}
