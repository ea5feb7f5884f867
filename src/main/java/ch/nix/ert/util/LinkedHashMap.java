package ch.nix.ert.util;

import java.util.Map;

/**
 * This map removes the oldest element of the map after an insert once it
 * holds more than MAX_ENTRIES keys. The limit can be changed with
 * setMaxSize.
 */
public class LinkedHashMap extends java.util.LinkedHashMap {
	private int MAX_ENTRIES = 10000;
          
    public void setMaxSize(int size) {
    	MAX_ENTRIES=size;
    }
    
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
           // Runs after each insert; returning true drops one eldest entry, so lowering the limit
           // shrinks the map gradually.
           return size() > MAX_ENTRIES;
    }
}
