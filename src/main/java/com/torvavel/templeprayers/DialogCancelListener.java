/*
 * When the dialog is cancelled while a load task is pending, it cancels the task with
 * interruption, drops the pending item and removes dialog 3; otherwise it does nothing.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final Audio58355 audio;


	DialogCancelListener(Audio58355 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.loadTask != null) {
			audio.loadTask.cancel(true);
			audio.trackInfoItem = null;
			audio.loadTask = null;
			audio.removeDialog(3);
		}
	}
}
