// Stand-in for Places autocomplete (the served Places versions lack these classes): the app asks for the autocomplete screen with an intent and reads the picked place, or the error, from the result intent.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
