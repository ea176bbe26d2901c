/*
 * Shows an alert dialog with a message built from two counts and a Chronometer whose text is a
 * remaining time recomputed on each tick. The map must hold Integer entries under sale_cnt and
 * dealer_cnt and a Long under limit_sys_time, since each is cast and unboxed directly. The OK
 * button stops the Chronometer, notifies the listener and closes the dialog.
 */
package cn.com.dordevel.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.util.Util;

import java.util.Map;

/**
 * 定时器Dialog
 * 
 * 
 */
public class ChronometerDialog {
	public static void showSuccessDialog(final Context mContext,
			Map<String, Object> map, final OnClickChronometerDialogListener l) {
		@SuppressLint("InflateParams") View layout = LayoutInflater.from(
				mContext).inflate(R.layout.quoted_price_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(layout)
				.create();
		dialog.show();
		int sale_cnt = (Integer) map.get("sale_cnt");
		int dealer_cnt = (Integer) map.get("dealer_cnt");
		// When both counts are positive the two-value string is used, and when only sale_cnt is
		// positive the sale string is used. Otherwise the dealer string is used, even when
		// dealer_cnt is zero.
		if (sale_cnt > 0 && dealer_cnt > 0) {
			((TextView) layout.findViewById(R.id.tv_content))
					.setText(Html.fromHtml(mContext.getString(
							R.string.dialog_content, sale_cnt, dealer_cnt)));
		} else if (sale_cnt > 0) {
			((TextView) layout.findViewById(R.id.tv_content))
					.setText(Html.fromHtml(mContext.getString(
							R.string.dialog_content_sale, sale_cnt)));
		} else {
			((TextView) layout.findViewById(R.id.tv_content))
					.setText(Html.fromHtml(mContext.getString(
							R.string.dialog_content_dealer, dealer_cnt)));
		}

		final long sysTime = (Long) map.get("limit_sys_time");
		final Chronometer chronometer = (Chronometer) layout
				.findViewById(R.id.ch_time);
		// Division binds first, so the text is limit_sys_time minus whole seconds since boot: 5000
		// and 4200000 ms give 800 seconds. The tick listener repeats this calculation, so it
		// replaces the Chronometer's own elapsed-time text.
		chronometer.setText(Util.secToTime(sysTime
				- (SystemClock.elapsedRealtime()) / 1000));
		chronometer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer cArg) {
						Util.secToTime(sysTime
								- (SystemClock.elapsedRealtime()) / 1000);

						cArg.setText(Util.secToTime(sysTime
								- (SystemClock.elapsedRealtime()) / 1000));
					}
				});
		chronometer.start();
		TextView okView = (TextView) layout.findViewById(R.id.tv_dialogOK);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chronometer.stop();
				l.onClickOK();
				dialog.dismiss();
			}
		});
	}

	public static interface OnClickChronometerDialogListener {
		public void onClickOK();
	}
}
