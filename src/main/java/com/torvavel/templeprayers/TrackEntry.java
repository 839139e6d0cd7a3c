/*
 * Holds one catalog entry's title, artist, album, genre and track list, all starting empty, tied
 * to its owning LibraryCatalog.
 */
package com.torvavel.templeprayers;

import java.util.ArrayList;
import java.util.List;

final class TrackEntry {
	
    TrackEntry(LibraryCatalog librarycatalog) {
        owner = librarycatalog;
        title = "";
        artist = "";
        album = "";
        genre = "";
        tracks = new ArrayList();
    }

    String title;
    String artist;
    String album;
    String genre;
    List   tracks;
    final LibraryCatalog owner;
}
