/*
 * Keeps a process-wide list of infotainment categories, each with a max count and a server update
 * time. The whole store is persisted by Java serialization to infotainment/save.bin under the
 * app's files directory. getInstance builds an empty store because no context exists yet.
 * setApplicationContext then reads the saved copy and swaps it in as the instance, and must run
 * before saveToFile, which needs the context. addCategory inserts or replaces entries by name, and
 * saveToFile writes the current instance back.
 */
package com.selririx.android.phone.util;

import android.content.Context;

import com.selririx.android.cliyp.CallActivityNew;
import com.selririx.sdk.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public final class InfotainmentCategoryStore implements Serializable{
	/**
	 * Static fields are not serialized, so the saved file never holds this reference; getInstance
	 * and setApplicationContext set it.
	 */
	private static transient InfotainmentCategoryStore instance;
	
	private static final String TAG = CallActivityNew.class.getName();
	private ArrayList<CategoryInfo> categories;
	private String name;
	private int selectedIndex;
	/**
	 * Transient, so a store read back from disk has a null context until setApplicationContext
	 * fills it in.
	 */
	private transient Context context;
	/**
	 * loadFromFile sets this to true on every store it reads back, so calling
	 * setApplicationContext on that store does not read the file again; a fresh store keeps false.
	 */
	private boolean contextLoaded;

	private InfotainmentCategoryStore() {
		categories = null;
		name = "";
		selectedIndex = -1;
		context = null;
		contextLoaded = false;

		// context was set to null just above, so this load returns null and the fresh-store branch
		// runs; the saved file is read later in setApplicationContext.
		InfotainmentCategoryStore savedInstance = (InfotainmentCategoryStore) loadFromFile();
		if (savedInstance == null) {
			categories = new ArrayList<CategoryInfo>();
			name = "";
			selectedIndex = -1;
			instance = this;
		} else {
			instance = savedInstance;
		}
	}

	public static InfotainmentCategoryStore getInstance() {
		if (instance == null) {
			instance = new InfotainmentCategoryStore();
		}
		return instance;
	}

	private Object loadFromFile() {
		FileInputStream fileInputStream = null;
		try {
			if (context == null)
				return null;

			// The same file saveToFile writes: <filesDir>/infotainment/save.bin.
			String fPath = context.getFilesDir() + "/infotainment/save.bin";
			fileInputStream = new FileInputStream(fPath);
			ObjectInputStream inputStream = new ObjectInputStream(
					fileInputStream);
			Logger2.logError(TAG+"[loadClassFile] path = "+ fPath);
			Object savedInstance = inputStream.readObject();
			inputStream.close();
			((InfotainmentCategoryStore) savedInstance).contextLoaded = true;
			return savedInstance;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the file is missing or unreadable or names a class that cannot be resolved;
		// each such exception is printed and swallowed.
		return null;
	}

	public final void saveToFile() {
		try {
			File dir = new File(context.getFilesDir(), "infotainment");
			if (!dir.exists()) {
				dir.mkdir();
			}
			FileOutputStream fileOutputStream;
			Logger2.logError(TAG+"[saveClassFile] path = "+ dir+"/save.bin");
			fileOutputStream = new FileOutputStream(new File(
					dir.getAbsolutePath().toString(), "save.bin"));
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					fileOutputStream);
			// Writes the static instance, which may differ from this object, together with its
			// categories; FileOutputStream truncates any earlier save.bin first.
			objectOutputStream.writeObject(instance);
			objectOutputStream.flush();
			objectOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void setApplicationContext(Context context) {
		this.context = context;
		// Only a store not itself read from disk reads the file; when the read succeeds, the
		// loaded store replaces the instance, otherwise the current one stays.
		if (!contextLoaded) {
			Logger2.logError(TAG+"[setApplicationContext] loading class");
			Object savedInstance = loadFromFile();
			if (savedInstance != null)
				instance = (InfotainmentCategoryStore) savedInstance;
		}
		// Both the caller's object, set above, and the possibly swapped instance end up with the
		// context, so saveToFile works through either reference.
		instance.context = context;
	}

	/**
	 * Linear search by exact name. addCategory keeps at most one entry per name, since it removes
	 * an existing entry before appending its replacement.
	 */
	private boolean hasCategory (String category)
	{
		boolean isExist = false;
		for (int i = 0 ; i < categories.size() ; i++)
		{
			if (categories.get(i).getCategory().equals(category))
			{
				isExist = true;
				break;
			}
		}
		
		return isExist;
	}
	
	public final void logCategoryInformation ()
	{
		Logger2.logError(TAG+"[displayCategoryInformation] mInfotainmentCategories.size() = "+categories.size());
		for (int i = 0 ; i < categories.size() ; i++)
    	{
    		Logger2.logError(TAG+"[displayCategoryInformation] ================================================= start index = "+i);
    		Logger2.logError(TAG+"[displayCategoryInformation] mInfotainmentCategories.get(i).getCategory() = "+categories.get(i).getCategory());
    		Logger2.logError(TAG+"[displayCategoryInformation] mInfotainmentCategories.get(i).getLastPlayedIndex() = "+categories.get(i).getLastPlayedIndex());
    		Logger2.logError(TAG+"[displayCategoryInformation] mInfotainmentCategories.get(i).getLastUpdatedServerTime() = "+categories.get(i).getLastUpdatedServerTime());
    		Logger2.logError(TAG+"[displayCategoryInformation] mInfotainmentCategories.get(i).getMaxCount() = "+categories.get(i).getMaxCount());
    		Logger2.logError(TAG+"[displayCategoryInformation] ================================================= end index = "+i);
    	}
	}
	
	public final void addCategory (String category , int count , long updatedTimeStamp)
	{
		Logger2.logError(TAG+"[addCategoryInformation] adding category = "+category+" count = "+count+" updatedTime = "+updatedTimeStamp+" lastPlayedIndex = "+0);
		
		// A match is replaced by removing it and appending a new entry at the end with
		// lastPlayedIndex 0. Example: list [A(ts 5), B], addCategory("A", 3, 7): i=0 removes A
		// giving [B] and appends A7 giving [B, A7]; i=1 skips B; i=2 finds A7 with an equal time
		// and breaks.
		if (hasCategory(category))
		{
			for (int i = 0 ; i < categories.size() ; i++)
			{
				if (categories.get(i).getCategory().equals(category))
				{
					// A zero timestamp replaces the entry when the count changed. Otherwise an
					// equal stored time leaves the entry alone, and any other time replaces it.
					if (updatedTimeStamp == 0 && categories.get(i).getMaxCount() != count)
					{
						categories.remove(i);
						categories.add(new CategoryInfo(category , count , updatedTimeStamp));
						Logger2.logError(TAG+"[addCategoryInformation] compatibility adding");
					}else if (categories.get(i).getLastUpdatedServerTime() == updatedTimeStamp)
					{
						Logger2.logError(TAG+"[addCategoryInformation] do nothing");
						break;
					}else 
					{
						categories.remove(i);
						categories.add(new CategoryInfo(category , count , updatedTimeStamp));
						Logger2.logError(TAG+"[addCategoryInformation] adding fallback");
					}
				}
			}
		}else {
			Logger2.logError(TAG+"[addCategoryInformation] adding not found");
			categories.add(new CategoryInfo(category , count , updatedTimeStamp));
		}
		
		Logger2.logError(TAG+"[addCategoryInformation] mInfotainmentCategories.size() = "+categories.size());
	}
	
	/**
	 * An inner rather than static class, so each entry holds a reference to its enclosing store,
	 * and serialization writes that store along with it.
	 */
	public final class CategoryInfo implements Serializable{
		
	    /**
	     * The constructor overwrites this -1 initializer with 0.
	     */
	    private int lastPlayedIndex = -1;
        private String category;
	    private int maxCount;
	    private long lastUpdatedServerTime;
	    public CategoryInfo( String category, int maxCount,
	                long lastUpdatedServerTime) {
	            super();
	            this.category = category;
	            this.maxCount = maxCount;
	            this.lastUpdatedServerTime = lastUpdatedServerTime;
	            this.lastPlayedIndex = 0;
	        }
	    
        public final String getCategory() {
            return category;
        }
        public final int getMaxCount() {
            return maxCount;
        }
        public final long getLastUpdatedServerTime() {
            return lastUpdatedServerTime;
        }
        public final int getLastPlayedIndex() {
            return lastPlayedIndex;
        }
	    
	}
	
	
}
