/*
 * Static view helpers: rounded solid backgrounds built from a GradientDrawable, dp/px conversion
 * by system display density, dialogs inflated from app layouts, toasts, keyboard hiding and
 * resource lookup by name. Helpers that may be called off the UI thread either post to the main
 * Looper or prepare a Looper first. Both custom alert builders store the created AlertDialog as
 * the OK view's tag, so an OK listener can call v.getTag() to reach and dismiss its dialog.
 */
package com.telvelin.cecommon.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;

public class ViewUtil {
	private static final String TAG = ViewUtil.class.getSimpleName();

	public static void setBackgroundCornerRounded(final View view, float cornerRadius) {
		// The radius is given in dp and converted here; a color of -1 keeps the view's current
		// solid color when it has one.
		ViewUtil.setBackgroundCornerRoundedPixel(view, dpToPx(cornerRadius), -1);
	}

	public static void setBackgroundCornerRounded(View view, float cornerRadius, int color) {
		ViewUtil.setBackgroundCornerRoundedPixel(view, dpToPx(cornerRadius), color);
	}

	public static void setBackgroundCornerFullRounded(final View view) {
		// Height is zero before layout, so the radius is computed in the first global layout pass;
		// e.g. a 48 px tall view gets radius 24, giving semicircular ends, and an odd height of 49
		// also yields 24 through integer division.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewUtil.setBackgroundCornerRoundedPixel(view, view.getHeight() / 2, -1);
				// Removing the listener makes this run once, so later size changes do not
				// recompute the radius.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * set view corner rounded
	 * @param radius corner radius (pixel)
	 */
	private static void setBackgroundCornerRoundedPixel(View view, int radius, int color) {
		Drawable currentBackground = view.getBackground();
		// -1 means inherit: only a ColorDrawable background supplies its color, so a gradient,
		// image or null background leaves fillColor at -1, which as an ARGB int is opaque white.
		int fillColor = color;
		if (fillColor == -1 && currentBackground instanceof ColorDrawable) {
		    ColorDrawable colorDrawable = (ColorDrawable) currentBackground;
		    fillColor = colorDrawable.getColor();
		}
		
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(radius);
		view.setBackground(gd);
	}
	
	/**
	 * @return pixel
	 */
	public static int dpToPx(float dp) {
		Resources r = DatingAppApplication.getAppContext().getResources();
		// Uses the system display density rather than the app resources, and the cast truncates:
		// at density 2.75, 10 dp gives 27.5 and returns 27.
		return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
	}
	
	/**
	 * @param px pixel
	 */
	public static float pxToDp(float px) {
		Resources r = DatingAppApplication.getAppContext().getResources();
		// Plain float division with no rounding, e.g. 27 px at density 2.75 gives about 9.82 dp.
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * @return pixel
	 */
	public static int dpToPx(Context context, float dp) {
		Resources r = context.getResources();
		return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
	}
	
	/**
	 * @param px pixel
	 */
	public static float pxToDp(Context context, float px) {
		Resources r = context.getResources();
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	public static ProgressDialog newLoadingDialog(Context context) {
		// Building a dialog on a worker thread needs a Looper on that thread, so one is prepared
		// when absent; the dialog is only built here, not shown.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		ProgressDialog pd = new ProgressDialog(context, R.style.MyTheme);
		// Not cancelable, so back presses and outside touches do not close it; the caller must
		// dismiss it, for example with safelyDismissDialog.
		pd.setCancelable(false);
		pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		pd.setMessage(null);
		
		return pd;
	}

	public static void safelyDismissDialog(final Dialog dialog) {
		if (dialog != null) {
			// Posting to the main Looper lets callers on any thread use this; the dismissal
			// happens later even when called from the main thread, and a null dialog is ignored.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}
	
	public static void safelyShowDialog(final Dialog dialog) {
		if (dialog != null) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}
	}
	
	public static int $id(Context context, String id) {
		// Looks up an id resource by name in the app's own package; getIdentifier returns 0 when
		// no such name exists.
		return context.getResources().getIdentifier(id, "id", context.getPackageName());
	}
	
	public static int $drawable(Context context, String id) {
		return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
	}

	public static void showToast(final Context context, int stringResId) {
		showToast(context, context.getString(stringResId));
	}

	public static void showToast(final Context context, final String string) {
		// Toast needs a Looper on the showing thread; a thread without one posts to the main
		// thread, while any thread that has a Looper, main or not, shows the toast directly.
		if (Looper.myLooper() == null) { // caller doesn't create a handler
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void hideKeyboard(Context context, View view) {
	    InputMethodManager inputMethodManager =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void showNormalAlertDialog(Context context, int titleResId, int contentResId, View.OnClickListener listener) {
	    showNormalAlertDialog(context, context.getString(titleResId), context.getString(contentResId), listener);
	}
	
	public static void showNormalAlertDialog(Context context, String title, String content, View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogLayout = View.inflate(context, R.layout.ce_normal_alert_dialog_layout, null);
        builder.setView(dialogLayout);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.ce_normal_alert_dialog_layout_title);
        TextView tvContent = (TextView) dialogLayout.findViewById(R.id.ce_normal_alert_dialog_layout_content);
        TextView tvCancel = (TextView) dialogLayout.findViewById(R.id.ce_normal_alert_dialog_layout_cancel);
        TextView tvOK = (TextView) dialogLayout.findViewById(R.id.ce_normal_alert_dialog_layout_ok);

        tvTitle.setText(title);
        tvContent.setText(content);
        // The OK click does not dismiss by itself; the listener receives the OK view and must read
        // its tag to dismiss the dialog.
        tvOK.setOnClickListener(listener);
        
        final AlertDialog dialog = builder.create();
        tvOK.setTag(dialog);
        tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
	}

	public static void alert(Context context, int stringIdTitle, int stringIdContent, int stringIdOK, int stringIdCancel, View.OnClickListener listener) {
		alert(context, context.getString(stringIdTitle), context.getString(stringIdContent), context.getString(stringIdOK), context.getString(stringIdCancel), listener);
	}
	
	public static void alert(final Context context, String titleString, String contentString, String stringOK, String stringCancel, View.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);//创建AlertDialog创建器
		View view = View.inflate(context, R.layout.ce_dialog_common_alert, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.ce_dialog_common_title);
		TextView tvContent = (TextView) view.findViewById(R.id.ce_dialog_common_content);
		TextView tvOK = (TextView) view.findViewById(R.id.ce_dialog_common_ok);
		TextView tvCancel = (TextView) view.findViewById(R.id.ce_dialog_common_cancel);
		
		tvTitle.setText(titleString);
		tvContent.setText(contentString);
		tvOK.setText(stringOK);
		tvCancel.setText(stringCancel);

		builder.setView(view);
		// show() both creates and displays the dialog, so the listeners and the tag are attached
		// while the dialog is already visible.
		final AlertDialog dialog = builder.show();
		
		tvOK.setOnClickListener(listener);
		tvOK.setTag(dialog);
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public static DisplayMetrics getPhoneDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();  
	    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    // Fills metrics from the window manager's default display, unlike dpToPx, which reads
	    // Resources.getSystem().
	    windowManager.getDefaultDisplay().getMetrics(dm);
	    return dm;
	}
}
