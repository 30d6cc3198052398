/* Empty stand-in for the ssl_rdx library that SettingsActivity loads: the app calls nothing in it. */
