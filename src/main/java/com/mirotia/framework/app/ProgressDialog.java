/*
 * Non-cancelable progress dialog with a title, optional title icon, message and a spinner image
 * that rotates while the dialog is shown. The constructor inflates the layout and looks up the
 * views once; the setters write straight into those views, and show starts the rotation before the
 * window appears.
 */
package com.mirotia.framework.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotia.framework.R;

public class ProgressDialog extends Dialog {

	private ImageView titleIcon;
	private TextView title;
	private TextView message;
	private ImageView spinner;

	public ProgressDialog(Context context) {
		super(context, R.style.Theme_AlertDialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		this.titleIcon = (ImageView) findViewById(R.id.dialog_icon);
		this.title = (TextView) findViewById(R.id.dialog_title);
		this.message = (TextView) findViewById(R.id.dialog_message);
		this.spinner = (ImageView) findViewById(R.id.dialog_spinner);
		// Both are set to null at creation so the dialog starts without title or message text.
		setTitle(null);
		setMessage(null);
		// The back key will not close it, so callers must dismiss it themselves.
		setCancelable(false);
	}

	/**
	 * Sets the title text to display in the title.
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		setTitle(title, 0);
	}

	/**
	 * An id of 0 means no icon; the icon already shown is then left as it was.
	 */
	public void setTitle(String title, int titleIconId) {
		if (titleIconId != 0) {
			setTitle(title, getContext().getResources().getDrawable(titleIconId));
		} else {
			setTitle(title, null);
		}

	}

	public void setTitle(String title, Drawable titleIconDrawable) {
		this.title.setText(title);
		// A null drawable keeps the current icon instead of clearing it.
		if (titleIconDrawable != null) {
			this.titleIcon.setImageDrawable(titleIconDrawable);
		}
	}

	/**
	 * Sets the message text to display in the dialog.
	 *
	 * @param message
	 */
	public void setMessage(String message) {
		this.message.setText(message);
	}

	private void startSpinner() {
		// Clearing first makes each show restart the rotation from the beginning.
		stopSpinner();

		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_indefinitely);
		spinner.startAnimation(anim);
	}

	private void stopSpinner() {
		try {
			spinner.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		startSpinner();
		super.show();
	}
}
