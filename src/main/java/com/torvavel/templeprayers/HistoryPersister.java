/*
 * Snapshots the history under resolverList.lock and writes the copy without holding the lock, so
 * other threads are not blocked while the file is written. HistoryLoader reads this format back.
 */
package com.torvavel.templeprayers;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a ResolverList's history to its private file, one "component time weight" line each.
 */
final class HistoryPersister implements Runnable {
	final ResolverList resolverList;

	HistoryPersister(ResolverList resolverList) {
		this.resolverList = resolverList;
	}

	@Override
	public final void run() {
		List records;
		synchronized (resolverList.lock) {
			// The copy lets the write loop run outside the lock.
			records = new ArrayList(resolverList.historicalRecords);
		}
		try {
			// MODE_PRIVATE replaces the previous file, so it holds only the latest snapshot.
			Writer out = new OutputStreamWriter(resolverList.appContext.openFileOutput(resolverList.historyFileName, Context.MODE_PRIVATE), "UTF-8");
			try {
				for (Object r : records) {
					HistoricalRecord record = (HistoricalRecord) r;
					// One line per record, e.g. "pkg/pkg.Act 1000 2.0"; component names contain no
					// spaces, which lets the loader split on them.
					out.write(record.activity.flattenToString() + " " + record.time + " " + record.weight + "\n");
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// The history is kept in memory; the next change tries to write it again.
		}
	}
}
