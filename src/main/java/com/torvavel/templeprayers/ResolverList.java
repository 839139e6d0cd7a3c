/*
 * Keeps one shared instance per history file name, holding the activities that can handle an
 * intent together with a history of which activity was picked. getInstance returns the registered
 * instance and queues a background read of the history. setIntent queries the package manager and
 * fills the weighted entries. chooseResolver and updateWeight append records; each append trims
 * the history, queues a background save, re-sorts the entries and notifies observers. Fields that
 * background tasks also touch are guarded by lock.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ResolverList extends DataSetObservable {

	static final String TAG = ResolverList.class.getSimpleName();
	private static final Object REGISTRY_LOCK = new Object();
	/**
	 * Keyed by the file name exactly as passed to getInstance, before any .xml suffix is added,
	 * and guarded by REGISTRY_LOCK.
	 */
	private static final Map REGISTRY = new HashMap();
	/**
	 * A single thread, so history reads and saves run one at a time in the order they were queued.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
	final Object lock = new Object();
	private final List weights = new ArrayList();
	final Context appContext;
	final String historyFileName;
	final List historicalRecords = new ArrayList();
	private ResolverSorter sorter;
	private int historyLimit;
	private boolean readRequested;
	private boolean historyRead;
	boolean historyChanged;
	private Intent intent;
	private ChooseListener listener;
	final Handler handler;


	private ResolverList(Context context, String fileName) {
		sorter = new DefaultResolverSorter(this);
		historyLimit = 50;
		readRequested = true;
		historyRead = false;
		historyChanged = true;
		handler = new Handler();
		appContext = context.getApplicationContext();
		// For example, "history" becomes "history.xml". An empty or null name is kept as is, and
		// then no read or save is ever queued.
		if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
			fileName = fileName + ".xml";
		}

		historyFileName = fileName;
	}

	public static ResolverList getInstance(Context context, String fileName) {
		ResolverList list;
		synchronized (REGISTRY_LOCK) {
			list = (ResolverList)REGISTRY.get(fileName);
			if (list == null) {
				list = new ResolverList(context, fileName);
				REGISTRY.put(fileName, list);
			}

			// The history file is read in the background only once per instance
			synchronized (list.lock) {
				if (list.readRequested && list.historyChanged) {
					list.readRequested = false;
					list.historyRead = true;
					if (!TextUtils.isEmpty(list.historyFileName)) {
						EXECUTOR.execute(new HistoryLoader(list));
					}
				}
			}
		}

		return list;
	}

	private boolean addHistoricalRecord(HistoricalRecord record) {
		synchronized (lock) {
			boolean added = historicalRecords.add(record);
			if (added) {
				historyChanged = true;
				trimHistory();
				// Persist the changed history in the background
				synchronized (lock) {
					// Saving assumes a read was started first; getInstance sets historyRead on
					// each instance it returns.
					if (!historyRead) {
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}

					if (historyChanged) {
						historyChanged = false;
						readRequested = true;
						if (!TextUtils.isEmpty(historyFileName)) {
							EXECUTOR.execute(new HistoryPersister(this));
						}
					}
				}

				// Re-sorting lets the new record's weight change the order of entries before
				// observers are notified.
				sortAndNotify();
			}

			return added;
		}
	}

	/**
	 * Sorts only when there is a sorter and entries, and notifies in any case, so observers also
	 * see a list that became empty.
	 */
	final void sortAndNotify() {
		synchronized (lock) {
			if (sorter != null && !weights.isEmpty()) {
				sorter.sort(weights, Collections.unmodifiableList(historicalRecords));
			}
			notifyChanged();
		}
	}

	/**
	 * The caller must hold lock. Records are dropped from the front, which holds the earliest
	 * added: with the limit of 50 and 53 records, the excess is 3 and index 0 is removed three
	 * times.
	 */
	final void trimHistory() {
		List records = historicalRecords;
		int excess = records.size() - historyLimit;
		if (excess > 0) {
			historyChanged = true;

			for (int index = 0; index < excess; ++index) {
				records.remove(0);
			}
		}

	}

	public final int getCount() {
		synchronized (lock) {
			return weights.size();
		}
	}

	/**
	 * Matches by reference rather than equals, without taking lock, and returns -1 when the
	 * ResolveInfo is not among the current entries.
	 */
	public final int indexOf(ResolveInfo info) {
		List entries = weights;
		int size = entries.size();
		for (int index = 0; index < size; ++index) {
			ResolveInfoWeight entry = (ResolveInfoWeight)entries.get(index);
			if (entry.resolveInfo == info) {
				return index;
			}
		}

		return -1;
	}

	public final ResolveInfo getResolveInfo(int index) {
		synchronized (lock) {
			ResolveInfoWeight entry = (ResolveInfoWeight)weights.get(index);
			return entry.resolveInfo;
		}
	}

	public final void setIntent(Intent newIntent) {
		synchronized (lock) {
			// Passing the same Intent object again keeps the current entries and sends no
			// notification.
			if (intent == newIntent) {
				return;
			}

			intent = newIntent;
			weights.clear();
			if (intent != null) {
				List resolved = appContext.getPackageManager().queryIntentActivities(intent, 0);
				int size = resolved.size();
				for (int index = 0; index < size; ++index) {
					ResolveInfo info = (ResolveInfo)resolved.get(index);
					weights.add(new ResolveInfoWeight(this, info));
				}

				sortAndNotify();
			} else {
				// A null intent leaves the list empty, and observers are still told so that they
				// drop the old entries.
				notifyChanged();
			}
		}
	}

	public final void setListener(ChooseListener newListener) {
		listener = newListener;
	}

	/**
	 * Returns a copy of the current intent made explicit for the chosen activity. If the
	 * listener's onChoose returns true, it returns null and records nothing; otherwise the pick is
	 * recorded with weight 1.0 and the current time.
	 */
	public final Intent chooseResolver(int index) {
		ResolveInfoWeight entry = (ResolveInfoWeight)weights.get(index);
		ComponentName component = new ComponentName(entry.resolveInfo.activityInfo.packageName, entry.resolveInfo.activityInfo.name);
		Intent chosen = new Intent(intent);
		chosen.setComponent(component);
		if (listener != null) {
			if (listener.onChoose()) {
				return null;
			}
		}

		this.addHistoricalRecord(new HistoricalRecord(component, System.currentTimeMillis(), 1.0F));
		return chosen;
	}

	public final ResolveInfo getDefaultResolveInfo() {
		synchronized (lock) {
			ResolveInfo info;
			if (!weights.isEmpty()) {
				// After sorting, index 0 holds the top-ranked entry; the result is null when no
				// activity matched.
				info = ((ResolveInfoWeight)weights.get(0)).resolveInfo;
			} else {
				info = null;
			}

			return info;
		}
	}

	/**
	 * The record's weight places the entry just above the first one: with a first weight of 10.0
	 * and an entry weight of 4.0, the result is 11.0. For index 0 the result is 5.0. With no
	 * entries, get(0) throws before anything is recorded.
	 */
	public final void updateWeight(int index) {
		ResolveInfoWeight entry = (ResolveInfoWeight)weights.get(index);
		ResolveInfoWeight first = (ResolveInfoWeight)weights.get(0);
		float weight = 1.0F;
		if (first != null) {
			weight = first.weight - entry.weight + 5.0F;
		}

		ComponentName component = new ComponentName(entry.resolveInfo.activityInfo.packageName, entry.resolveInfo.activityInfo.name);
		this.addHistoricalRecord(new HistoricalRecord(component, System.currentTimeMillis(), weight));
	}
}
