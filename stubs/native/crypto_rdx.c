/* Empty stand-in for the crypto_rdx library that SettingsActivity loads: the app calls nothing in it. */
