// Stand-in for Google Play services' AutocompleteFilter: narrows autocomplete predictions (none set here).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
