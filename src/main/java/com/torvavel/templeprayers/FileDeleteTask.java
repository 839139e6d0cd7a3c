/*
 * Runs File.delete off the main thread and reports the outcome through a DeleteCallback, which is
 * invoked on the main thread.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file in the background and hands the result to its callback on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCallback callback;

	public FileDeleteTask(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// Only the first path is used; File.delete returns false when nothing was removed, e.g.
		// for a missing file.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		this.callback.onDeleted(deleted);
	}
}
