/*
 * Hands out one shared fragment per class. Each fragment is created by reflection on the first
 * request and kept in a static map keyed by the class's simple name, so later requests return the
 * same object.
 */
package com.galrevo.yizhen.fragment;

import android.support.v4.app.Fragment;

import com.galrevo.yizhen.tools.MyBaseFragment;

import java.util.HashMap;

public class FragmentFactory
{
    private static HashMap<String, Fragment> cache = new HashMap<String, Fragment>();

    public static Fragment createFragment(Class<? extends MyBaseFragment> clazz)
    {
        Fragment fragment = null;
   
            fragment = cache.get(clazz.getSimpleName());
            if (fragment == null)
            {
                try
                {
                    // Needs a public no-argument constructor. If creation throws, the trace is
                    // printed, nothing is cached and null is returned, so the next call tries
                    // again.
                    fragment = (Fragment) clazz.newInstance();
                    cache.put(clazz.getSimpleName(), fragment);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        return fragment;
    }

    /**
     * Only looks in the map; it never creates a fragment.
     */
    public static boolean isCacheInFactory(Class<? extends MyBaseFragment> clazz)
    {
        Fragment fragment = null;
        fragment = cache.get(clazz.getSimpleName());
        if (fragment != null)
        {
            return true;
        }
        return false;
    }
}
