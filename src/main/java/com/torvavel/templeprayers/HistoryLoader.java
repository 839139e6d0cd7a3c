/*
 * Parses the file without holding any lock, merges the records under resolverList.lock, and then
 * posts sortAndNotify to the list's handler. HistoryPersister writes the format that this class
 * reads.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history that HistoryPersister wrote, puts it before the records added since, and
 * re-sorts on the list's handler. A missing or unreadable file leaves the history as it is.
 */
final class HistoryLoader implements Runnable {
	final ResolverList resolverList;

	HistoryLoader(ResolverList resolverList) {
		this.resolverList = resolverList;
	}

	@Override
	public final void run() {
		List records = new ArrayList();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					resolverList.appContext.openFileInput(resolverList.historyFileName), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] parts = line.split(" ");
					// A line needs exactly three space-separated parts, e.g. "pkg/pkg.Act 1000
					// 1.0"; a line with more or fewer parts, or with an unparsable component, is
					// skipped on its own.
					ComponentName name = parts.length == 3 ? ComponentName.unflattenFromString(parts[0]) : null;
					if (name != null) {
						// A bad number instead throws NumberFormatException and abandons the whole
						// file.
						records.add(new HistoricalRecord(name, Long.parseLong(parts[1]), Float.parseFloat(parts[2])));
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException | NumberFormatException e) {
			return;
		}
		synchronized (resolverList.lock) {
			// Inserted at index 0 so the loaded records come first; the merge and the trim happen
			// inside one locked block.
			resolverList.historicalRecords.addAll(0, records);
			resolverList.trimHistory();
		}
		// Sorting and notifying are posted rather than run here, so they happen on the handler's
		// thread.
		resolverList.handler.post(new Runnable() {
			@Override
			public void run() {
				resolverList.sortAndNotify();
			}
		});
	}
}
