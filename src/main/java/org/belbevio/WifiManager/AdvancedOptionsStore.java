/*
 * Keeps one process-wide store of per-SSID AdvancedOption records and per-SSID IPAddress values,
 * backed by a private preferences file. The constructor loads the options from numbered keys, and
 * saveToPrefs or writeToEditor writes them back. Addresses are read from preferences lazily by
 * getAddress and cached in memory. The setters create a record on demand and drop it once it is
 * back to its default state, so only non-default records are kept. All access to the two maps
 * holds the instance's monitor.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdvancedOptionsStore {
	private static AdvancedOptionsStore instance;
	private Context context;

	private HashMap advOptions;
	private HashMap addresses;

	/**
	 * The class lock makes concurrent first callers build a single instance. The application
	 * context is kept rather than the caller's, since the instance lives for the whole process.
	 */
	public static AdvancedOptionsStore getInstance(Context context) {
		synchronized (AdvancedOptionsStore.class) {
			if (instance == null) {
				instance = new AdvancedOptionsStore(context.getApplicationContext());
			}
			return instance;
		}
	}

	public void saveToPrefs(Context context) {
		synchronized (this) {
			SharedPreferences.Editor editor = context
					.getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE).edit();
			if (editor != null) {
				writeToEditor(editor);
				editor.commit();					
			}
		}		
	}

	/**
	 * Writes records under consecutive indices 0..n-1 plus an AdvOptCount header, so the
	 * constructor can read them back by counting. For example, two records give keys ssid0..icon0
	 * and ssid1..icon1 with AdvOptCount 2. The index order follows HashMap iteration, and readers
	 * stop at the count.
	 */
	public void writeToEditor(SharedPreferences.Editor editor) {
		synchronized (this) {
			editor.putInt("AdvOptCount", advOptions.size());
			int ii = 0;
	        for (Iterator iter = advOptions.values().iterator(); iter.hasNext(); ii++) {
	    		AdvancedOption opt = (AdvancedOption) iter.next();
	    				    		
	    		String key_ssid = "ssid" + String.valueOf(ii);
	    		String key_desc = "desc" + String.valueOf(ii);
	    		String key_excl = "excl" + String.valueOf(ii);
	    		String key_icon = "icon" + String.valueOf(ii);
	    		editor.putString(key_ssid, opt.ssid);
	    		editor.putString(key_desc, opt.description);
	    		editor.putBoolean(key_excl, opt.excluded);
	    		editor.putInt(key_icon, opt.icon);
	        }

	        for (Iterator iter = addresses.entrySet().iterator(); iter.hasNext(); ) {
	        	Map.Entry entry = (Map.Entry) iter.next();
	        	
	        	String ssid = (String) entry.getKey();
	        	IPAddress value = (IPAddress) entry.getValue();
	    		String key = "addr" + ssid;
	    		
	    		// DYNAMIC is compared by identity and saved as the absence of the key, which
	    		// matches getAddress falling back to DYNAMIC when the key is missing.
	    		if (value == IPAddress.DYNAMIC) {
	    			editor.remove(key);
	    		}
	    		else {
	    			editor.putString(key, value.toStorageString());
	    		}
	        }
		}
	}
	
    public AdvancedOption getAdvOption(String ssid) {
    	synchronized (this) {
        	return (AdvancedOption) advOptions.get(ssid);
		}
    }

    public static AdvancedOption getAdvOptionFrom(AdvancedOptionsStore opts, String ssid) {
    	return opts != null ? opts.getAdvOption(ssid) : null;
    }

    public void setDescription(String ssid, String description) {
    	synchronized (this) {
	        AdvancedOption opt = (AdvancedOption) advOptions.get(ssid);
	        if (opt == null) {
	            opt = new AdvancedOption(ssid);
	            advOptions.put(ssid, opt);
	        }
	        opt.description = description;
	        
	        // Once a record matches the defaults it is removed, so the saved list only holds
	        // networks with real settings. For example, clearing the description of a non-excluded
	        // SSID that has no icon deletes its entry.
	        if (opt.isDefault())
	            advOptions.remove(ssid);
	    }
    }

    public void setExcluded(String ssid, boolean excluded) {
    	synchronized (this) {
	        AdvancedOption opt = (AdvancedOption) advOptions.get(ssid);
	        if (opt == null) {
	            opt = new AdvancedOption(ssid);
	            advOptions.put(ssid, opt);
	        }
	        opt.excluded = excluded;
	        
	    	if (opt.isDefault())
	    		advOptions.remove(ssid);
    	}
    }

    public void setIcon(String ssid, int icon) {
    	synchronized (this) {
    		AdvancedOption opt = (AdvancedOption) advOptions.get(ssid);
    		if (opt == null) {    			
    			opt = new AdvancedOption(ssid);
    			advOptions.put(ssid, opt);
    		}
    		opt.icon = icon;

    		if (opt.isDefault())
    			advOptions.remove(ssid);
    	}
    }
    
    /**
     * Checks the cache first. On a miss it reads the "addr" + SSID key, defaulting to DYNAMIC, and
     * caches the outcome, so later calls for that SSID do not go back to preferences.
     */
    public IPAddress getAddress(String ssid) {
    	synchronized (this) {
    		IPAddress result = (IPAddress) addresses.get(ssid);
    		if (result == null) {
    			result = IPAddress.DYNAMIC;
    			
    			SharedPreferences prefs = context
    					.getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);
    			if (prefs != null) {
    				String text = prefs.getString("addr" + ssid, null);
    				if (text != null) {
    					result = IPAddress.fromStorageString(text);
    				}
    			}
    			addresses.put(ssid, result);
    		}
    		return result;
    	}
    }

    /**
     * Only updates the cache; the value reaches preferences on the next writeToEditor.
     */
    public void setAddress(String ssid, IPAddress address) {
    	synchronized (this) {
    		addresses.put(ssid, address);
    	}
    }

	private AdvancedOptionsStore(Context	context) {
		this.context = context;
		
		advOptions = new HashMap();
		addresses = new HashMap();
		
		SharedPreferences prefs = context.getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);

		int count = prefs.getInt("AdvOptCount", 0);
		for (int i = 0; i < count; i++) {
			String key_ssid = "ssid" + String.valueOf(i);
    		String key_desc = "desc" + String.valueOf(i);
    		String key_excl = "excl" + String.valueOf(i);
    		String key_icon = "icon" + String.valueOf(i);
    		
			String ssid = prefs.getString(key_ssid, null);
			// Entries with a missing or empty SSID are skipped, so the map can end up with fewer
			// records than AdvOptCount.
			if (ssid != null && ssid.length() != 0) {
				String desc = prefs.getString(key_desc, null);
				boolean excl = prefs.getBoolean(key_excl, false);
				int icon = prefs.getInt(key_icon, -1);
				
				AdvancedOption opt = new AdvancedOption(ssid);
				
				opt.description = desc;
				opt.excluded = excl;
				opt.icon = icon;
				
				advOptions.put(ssid, opt);
			}
		}
	}

	// Key data
	public static final byte[] PART = new byte[98];
}
