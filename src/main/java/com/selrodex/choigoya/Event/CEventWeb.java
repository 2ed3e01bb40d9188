package com.selrodex.choigoya.Event;

/**
 * A request from the web page through the JavaScript bridge.
 */
public class CEventWeb {
    public int mType;
    public String mData;

    public CEventWeb(int type, String data) {
        // Both come from the page as passed, and data may be null.
        mType = type;
        mData = data;
    }
}
