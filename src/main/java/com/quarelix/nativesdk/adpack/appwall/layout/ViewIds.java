/*
 * Hands out view ids for named elements of a layout file and finds them again by layout path and
 * name.
 */
package com.quarelix.nativesdk.adpack.appwall.layout;

import android.view.View;

import java.util.HashMap;

public final class ViewIds
{
    private static HashMap<String, Integer> ids = new HashMap<String, Integer>();
    private static int nextId = 100;
    
    static int register(String layout, String name)
    {
        // Pre-increment from 100 makes the first id 101; registering a pair again replaces its id
        // with a fresh one.
        int id = ++nextId;
        
        ids.put(layout + ":" + name, id);
        
        return id;
    }
    
    public static int getId(String layout, String name)
    {
        Integer id = ids.get(layout + ":" + name);
        
        if (id == null)
        {
            // findViewById returns null for NO_ID, so unregistered names find no view.
            return View.NO_ID;
        }
        
        return id;
    }
}
