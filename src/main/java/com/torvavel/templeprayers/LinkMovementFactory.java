/*
 * Builds an anonymous LinkMovementMethod for each call, each one keeping the toast text that was
 * passed in.
 */
package com.torvavel.templeprayers;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Link movement for the about text: a link that no app can open shows a toast instead.
 */
final class LinkMovementFactory {

	/**
	 * Empty; calling it has no effect.
	 */
	static void init() {
	}

	static MovementMethod createMovementMethod(final String failedMessage) {
		return new LinkMovementMethod() {
			@Override
			public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
				try {
					// A tap on a link starts an activity inside super, which throws
					// ActivityNotFoundException when no app handles the link.
					return super.onTouchEvent(widget, buffer, event);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(widget.getContext(), failedMessage, Toast.LENGTH_SHORT).show();
					// Returning true marks the touch as handled, so the text view does not process
					// it further.
					return true;
				}
			}
		};
	}
}
