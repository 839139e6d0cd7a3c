package com.torvavel.templeprayers;

/** The type of a page field that nothing reads or sets. */
final class PendingRequest {
}
