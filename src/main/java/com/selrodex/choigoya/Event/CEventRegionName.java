package com.selrodex.choigoya.Event;

import java.util.ArrayList;

/**
 * The names of the places around the current location.
 */
public class CEventRegionName {
    public ArrayList<String> mNames;

    public CEventRegionName(ArrayList<String> names) {
        // The list is kept as given, not copied.
        mNames = names;
    }
}
