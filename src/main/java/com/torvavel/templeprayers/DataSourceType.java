package com.torvavel.templeprayers;

/**
 * Represents the type of the source from which the
 * underlying player is loading track media.
 */
public enum DataSourceType {
    /**
     * Undefined datasource.
     */
    NONE,
    /**
     * Android setDataSource with a file descriptor.
     */
    FILE_DESCRIPTOR,
    /**
     * Android setDataSource with a local path or a url.
     */
    PATH_OR_URL,
    /**
     * Android setDataSource with a ContentUri.
     */
    CONTENT_URI
}
