/*
 * Groups the app's shared UI plumbing. Static methods handle font scale, typefaces, toasts and
 * dialogs. Each toast or dialog builds itself from its arguments and reports back only through a
 * DialogActionCallBacks or contactPassengerDialogActionCallBacks subclass. The singleton's methods
 * change an activity's window or its content view. The progress overlay is found again only by its
 * view tag, so showProgressingView and hideProgressingView must be given the same activity.
 */
package com.caltelin.driverapp.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;

/**
 * Shared look and feedback of the screens: fonts, toasts, alert dialogs, the blocking progress
 * view and the system bar style. The dialogs and toasts are static; the progress view and bar
 * style are reached through getInstance() (also ApplicationClass.getUtilsClassInstance()).
 */
public class UIStyleUtils {

    /**
     * Largest system font scale the app follows; above it the layouts no longer fit.
     */
    private static final float MAX_FONT_SCALE = 1.3f;
    /**
     * Tag of the progress overlay inside an activity's content view, so hide finds what show
     * added.
     */
    private static final String PROGRESS_VIEW_TAG = "ui_style_utils_progress_view";

    /**
     * Created lazily and holds no state; the instance only gives access to the non-static methods.
     */
    private static UIStyleUtils INSTANCE;

    private UIStyleUtils() {
    }

    /**
     * Synchronized, so two threads calling this for the first time get the same instance.
     */
    public static synchronized UIStyleUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UIStyleUtils();
        }
        return INSTANCE;
    }

    /**
     * Caps the font scale of configuration at MAX_FONT_SCALE and applies it to the context's
     * resources. configuration is changed in place, so callers pass a copy.
     */
    @SuppressWarnings("deprecation")
    public static void adjustFontScale(Context context, Configuration configuration) {
        // A system scale of 1.5 becomes 1.3; at 1.3 or below nothing is changed and the resources
        // are left untouched.
        if (configuration.fontScale > MAX_FONT_SCALE) {
            Timber.d("Font scale " + configuration.fontScale + " capped at " + MAX_FONT_SCALE);
            configuration.fontScale = MAX_FONT_SCALE;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // scaledDensity is recomputed so that sp sizes use the capped scale: with density 3 it
            // becomes 3.9.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // Changes this context's resources, so only text resolved after this call uses the
            // capped scale.
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    /*
     * Fonts. The app ships no font files, so these are the system sans-serif (Roboto) faces by
     * weight. From API 28 the exact weight is asked for; before that the nearest named family.
     */

    public static Typeface setBoldFontType(Context context) {
        // Weight 700 from API 28 on; before that the bold style of the sans-serif family.
        return systemFont(700, "sans-serif", Typeface.BOLD);
    }

    public static Typeface setSemiBoldFontType(Context context) {
        // Before API 28, semi-bold and medium resolve to the same family and look the same; only
        // from API 28 do 600 and 500 differ.
        return systemFont(600, "sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface setMediumFontType(Context context) {
        return systemFont(500, "sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface setRegularFontType(Context context) {
        return systemFont(400, "sans-serif", Typeface.NORMAL);
    }

    public static Typeface setRobotoMediumFontType(Context context) {
        // Always the named medium family, with no weight path even on API 28 and later.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    private static Typeface systemFont(int weight, String family, int style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On this branch family and style are ignored; false means not italic.
            return Typeface.create(Typeface.SANS_SERIF, weight, false);
        }
        return Typeface.create(family, style);
    }

    /*
     * Toasts. Callers include workers and services, so the toast is posted to the main thread
     * when called from another one.
     */

    /**
     * A long message near the top of the screen, for events the driver should notice.
     */
    public static void showBannerToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG, true);
    }

    public static void showShortLengthToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT, false);
    }

    private static void showToast(Context context, String message, int duration, boolean atTop) {
        // The application context is used because the lambda may run later, after the caller's
        // context is gone.
        Context appContext = context.getApplicationContext();
        Runnable show = () -> {
            Toast toast = Toast.makeText(appContext, message, duration);
            if (atTop) {
                // Android 11 and later place text toasts themselves and ignore this.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            }
            toast.show();
        };
        // On the main thread the toast shows at once; from any other thread it is posted, and this
        // method returns before it appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /*
     * Dialogs. An empty title shows none, and an empty negative label leaves the dialog with its
     * positive button only.
     */

    /**
     * Information only: both buttons just close the dialog.
     */
    public static void showAlertDialog(Activity activity, String title, String message, String positiveLabel,
                                       String negativeLabel, boolean cancelable) {
        showDialog(activity, title, message, positiveLabel, negativeLabel, cancelable, null);
    }

    /**
     * Asks the driver to confirm an action. The positive button calls onAgreed; the negative
     * button, back and a tap outside call onCanceled.
     */
    public static void showActionAlertDialog(Activity activity, String title, String message, String positiveLabel,
                                             String negativeLabel, DialogActionCallBacks callBacks) {
        showDialog(activity, title, message, positiveLabel, negativeLabel, true, callBacks);
    }

    /**
     * Tells the driver of something that happened to the booking. It cannot be dismissed by back
     * or a tap outside, so the driver has to acknowledge it with a button.
     */
    public static void showNotificationsAlertDialog(Activity activity, String title, String message, String positiveLabel,
                                                    String negativeLabel, DialogActionCallBacks callBacks) {
        showDialog(activity, title, message, positiveLabel, negativeLabel, false, callBacks);
    }

    private static void showDialog(Activity activity, String title, String message, String positiveLabel,
                                   String negativeLabel, boolean cancelable, DialogActionCallBacks callBacks) {
        // A default object means the listeners never deal with null; its methods only log.
        DialogActionCallBacks actions = callBacks != null ? callBacks : new DialogActionCallBacks();
        // Checked before building, so a gone activity is reported through onDenied instead of
        // failing in show.
        if (!canShowDialog(activity)) {
            actions.onDenied();
            return;
        }
        // A button press dismisses the dialog without cancelling it, so the cancel listener only
        // fires for back or a tap outside, and only when cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveLabel, (dialog, which) -> actions.onAgreed())
                .setOnCancelListener(dialog -> actions.onCanceled());
        // Null and "" both leave out the title; a string of spaces still shows one.
        if (!StringUtils.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isNullOrEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, (dialog, which) -> actions.onCanceled());
        }
        // Builds the dialog and shows it in one step; the dialog itself is not kept.
        builder.show();
    }

    /**
     * Offers to call or text the passenger at phoneNumber. "Call" gives onAgreed("call"),
     * "Message" gives onAgreed("message"); Cancel, back and a tap outside give onCanceled. The
     * typeface is applied to the message and the buttons.
     */
    public static void showCallAlertDialog(Activity activity, String phoneNumber, Typeface typeface,
                                           contactPassengerDialogActionCallBacks callBacks) {
        // Unlike showDialog there is no default callbacks object here, so callers must pass one.
        if (!canShowDialog(activity)) {
            callBacks.onDenied();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Contact Passenger")
                .setMessage(phoneNumber)
                .setPositiveButton("Call", (d, which) -> callBacks.onAgreed("call"))
                .setNeutralButton("Message", (d, which) -> callBacks.onAgreed("message"))
                .setNegativeButton("Cancel", (d, which) -> callBacks.onCanceled())
                .setOnCancelListener(d -> callBacks.onCanceled())
                .create();
        // Shown before the typeface is set, because the message view and the buttons only exist
        // once the dialog has been created.
        dialog.show();
        if (typeface != null) {
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setTypeface(typeface);
            }
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTypeface(typeface);
                }
            }
        }
    }

    /**
     * A dialog needs a live activity window; showing one on a finishing or destroyed activity
     * throws.
     */
    private static boolean canShowDialog(Activity activity) {
        // isFinishing covers an activity on its way out, and isDestroyed one that is already gone.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Covers the activity with a dimmed, touch-blocking overlay and a spinner while a request
     * runs. Showing it again while it is up changes nothing, so one hide always removes it. A null
     * activity (a fragment no longer attached) is ignored.
     */
    public void showProgressingView(Activity activity) {
        if (activity == null) {
            return;
        }
        // Runs at once on the main thread and is posted from any other, so shows and hides run in
        // the order they were called.
        activity.runOnUiThread(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Content is null when the activity has no content view; a tagged overlay already
            // there makes this call do nothing.
            if (content == null || content.findViewWithTag(PROGRESS_VIEW_TAG) != null) {
                return;
            }
            FrameLayout overlay = new FrameLayout(activity);
            overlay.setTag(PROGRESS_VIEW_TAG);
            overlay.setBackgroundColor(0x66000000);
            // Clickable, so touches stop here instead of reaching the screen below.
            overlay.setClickable(true);
            overlay.setFocusable(true);
            // Above raised views such as cards, which would otherwise draw over it.
            overlay.setElevation(100 * activity.getResources().getDisplayMetrics().density);

            ProgressBar progressBar = new ProgressBar(activity);
            progressBar.setIndeterminate(true);
            overlay.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Added last to the content frame, so it is drawn above everything else in it and
            // fills it.
            content.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    public void hideProgressingView(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            // Only one tagged overlay can exist, since show never adds a second.
            View overlay = content.findViewWithTag(PROGRESS_VIEW_TAG);
            if (overlay != null) {
                content.removeView(overlay);
            }
        });
    }

    /**
     * Makes the status and navigation bars transparent, so the window background shows through
     * them and the screens with their own header have no coloured bar above it.
     */
    public void transparentStatusAndNavigation(Activity activity) {
        // Unlike the progress methods, a null activity is not checked here.
        Window window = activity.getWindow();
        // The translucent flags are cleared because they put a system scrim over the bars, which
        // would hide the colours set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Without this flag the window ignores setStatusBarColor and setNavigationBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Answers of a confirmation dialog. Callers override the answers they act on and call super,
     * which only logs.
     */
    public static class DialogActionCallBacks {
        /**
         * The positive button was pressed.
         */
        public void onAgreed() {
            // Logging only, so callers that override a method without calling super lose nothing
            // else.
            Timber.d("Dialog: agreed");
        }

        /**
         * The negative button was pressed, or the dialog was closed with back or a tap outside.
         */
        public void onCanceled() {
            Timber.d("Dialog: canceled");
        }

        /**
         * The dialog could not be shown, because its activity is gone or finishing.
         */
        public void onDenied() {
            Timber.d("Dialog: not shown");
        }
    }

    /**
     * Answers of the contact-passenger dialog; action is "call" for a phone call and "message"
     * for a text message.
     */
    public static class contactPassengerDialogActionCallBacks {
        /**
         * Logging only; the dialog passes "call" or "message" as action.
         */
        public void onAgreed(String action) {
            Timber.d("Contact passenger dialog: " + action);
        }

        public void onCanceled() {
            Timber.d("Contact passenger dialog: canceled");
        }

        public void onDenied() {
            Timber.d("Contact passenger dialog: not shown");
        }
    }
}
