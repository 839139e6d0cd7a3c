/*
 * Enumerates task states; no transitions between them are defined here.
 */
package com.torvavel.templeprayers;

/** The state of a playlist file or expander task. */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
