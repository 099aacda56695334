package com.calvetro.mpp.data;

import com.calvetro.mpp.common.CacheFileTool;
import com.calvetro.mpp.debug.Diagnostics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class holds theme properties to be served to 
 * themeable views at runtime. It also knows how to
 * serialize and deserialize it's data to disk.
 * There should be no need to create instances of this
 * class directly, rather get the single instance of
 * this class using the getInstance() method. properties
 * should be added as a behavior of the theme.
 * 
 *  All behaviors should be followed by a resource token.
 *  ex: Theme.putBehavior("themeName", Behavior.Primary, "blue");
 *      Theme.putBehavior("themeName", Behavior.PrimaryToken, "blueTheme");
 *      
 *      String primaryResourceToken = Theme.getBehavior("themeName", Behavior.PrimaryToken); 
 *  
 */
public class ThemeCache implements ISerializable{

	/**
	 * Maps theme name to its behavior map. A theme's map may hold RESOURCE_TOKEN_NAME, which names
	 * another key in the same map whose value is sent by getTokens.
	 */
	private HashMap<String, HashMap<String, String>> Themes = new HashMap<String, HashMap<String, String>>();
    
	private static ThemeCache _SingleInstance = null;
	private static final Object mLock = new Object(); 

	private static final String THEME_FILENAME = "themes.dat";
	private static final String TAG = "ThemeCache";
	private static final String RESOURCE_TOKEN_NAME = "_resource_token_name_";	
	private static final String TOKEN_PREFIX = "tok_";	

	/**
	 * Gets the single instance of this class
	 * and initializes it from disk if
	 * it's not already initialize. Guaranteed
	 * to always return a non null instance.
	 */
	public static ThemeCache getInstance()
	{
		synchronized(mLock)
		{
			if(_SingleInstance == null)
			{
				_SingleInstance = new ThemeCache();
				_SingleInstance.LoadFromCache();
			}
			else if(_SingleInstance.Themes.size() == 0)
			{
				Diagnostics.e(TAG, "Singleton lost members !!!");
				_SingleInstance = new ThemeCache();
				_SingleInstance.LoadFromCache();
			}
		}

		return _SingleInstance;
	}
	
	/**
	 * Resets all the colors associated
	 * with the resourceName specified
	 * @param resourceName
	 */
	public void Reset(String resourceName) {
		synchronized(Themes) {
			Diagnostics.i(TAG, "dropping resource named " + resourceName);
			
			for(Map.Entry<String, HashMap<String, String>> theme : Themes.entrySet()) {
				HashMap<String, String> behaviors = theme.getValue();
				if(behaviors != null) {
					String test_token = TOKEN_PREFIX + resourceName;
					String token = behaviors.get(RESOURCE_TOKEN_NAME);
					if(token != null) {
						if(token.equals(test_token)) {
							behaviors.clear();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Loads data from disk into the cache
	 */	
	protected void LoadFromCache()
	{
		CacheFileTool tool = new CacheFileTool(THEME_FILENAME, Configuration.getApplicationContext(), true);
		
		tool.Load(this);
	}
	
	/**
	 * Saves the contents of the cache to the default disk location
	 * @return
	 */
	public static boolean SaveToCache()
	{
		if(_SingleInstance != null)
			return _SingleInstance.InternalSaveToCache();
	
		return false;
	}
	
	
	public HashMap<String, String> getTheme(String name) {
		return Themes.get(name);
	}
	
	/**
	 * Generates and returns the themes url querystring
	 * The url querystring must follow the token/theme
	 * naming convention laid out in the class definition above
	 * @return
	 */
	public String getTokens()
	{
		StringBuilder returnValue = new StringBuilder();

		synchronized(Themes) {
			
			for(Map.Entry<String, HashMap<String, String>> theme : Themes.entrySet()) {
				HashMap<String, String> behaviors = theme.getValue();
				String token = null;
				if(behaviors != null) {
					token = behaviors.get(RESOURCE_TOKEN_NAME);
				}
				String value = getBehavior(theme.getKey(), token);
				if(value != null && token != null) {
					if(returnValue.indexOf("&" + token + "=") == -1) {
						returnValue.append("&").append(token);
						returnValue.append("=").append(value);
					}
				}
			}
		}
			
		return returnValue.toString();
	}
	
	/**
	 * Sets a new value on the theme object
	 * @param themeKey
	 * @param ThemeName
	 * @param value
	 */
	public void setToken(String themeKey, String ThemeName, String value)
	{
		if(themeKey != null && ThemeName != null && value != null) {
			// The prefix keeps the stored token key apart from ordinary behavior names.
			themeKey = TOKEN_PREFIX + themeKey;
			putBehavior(ThemeName, RESOURCE_TOKEN_NAME, themeKey);
			putBehavior(ThemeName, themeKey, value);
		}
	}
	
	/**
	 * An unknown theme returns "", while an unknown behavior in a known theme returns null.
	 */
	public String getBehavior(String theme, String behavior) {
		HashMap<String, String> themeCommands = Themes.get(theme);
		if(themeCommands != null) {
			return themeCommands.get(behavior);
		}
		return "";
	}
	
	/**
	 * Creates the theme map on first use. It always returns true.
	 */
	public boolean putBehavior(String theme, String behavior, String value) {
		boolean result = false;
		HashMap<String, String> themeCommands = Themes.get(theme);
		if(themeCommands == null) {
			themeCommands = new HashMap<String, String>();
			Themes.put(theme, themeCommands);
		}
		
		if(themeCommands != null) {
			themeCommands.put(behavior, value);
			result = true;
		}
		return result;
	}
	
	/**
	 * Performs the actual save
	 * @return
	 */
	protected boolean InternalSaveToCache()
	{
		boolean bRet = false;
		
		// Saving requires at least two themes. With one or none the save is skipped and false is
		// returned.
		if(isAvailable())
		{
			Diagnostics.d(TAG, "InternalSaveToCache()");
			CacheFileTool tool = new CacheFileTool(THEME_FILENAME, Configuration.getApplicationContext(), true);
			
			bRet = tool.Save(this);
		}
		else
		{
			Diagnostics.w(TAG, "Cache is gone, recovering...");
		}
		
		return bRet;
	}
	
	/**
	 * Determines whether this class contains properties
	 * @return
	 */
	public boolean isAvailable() {
		return Themes.size() > 1;
	}

	/**
	 * Gets the list of keys indexed by this class
	 * @return
	 */
	public Set<String> getPropertySet() {
		// The returned set is the live key view of the map, not a copy.
		return Themes != null ? Themes.keySet() : null;
	}

	
	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		
		synchronized(Themes) {
			int size = Themes.size();
			writer.writeInt(size);
			
			for(Map.Entry<String, HashMap<String, String>> theme : Themes.entrySet()) {
				String name = theme.getKey();
				writer.writeUTF(name);
				HashMap<String, String> value = theme.getValue();
				int valueSize = value.size();
				writer.writeInt(valueSize);
				for(Map.Entry<String, String> behaviors : value.entrySet()) {
					String key = behaviors.getKey();
					String v = behaviors.getValue();
					writer.writeUTF(key);
					writer.writeUTF(v);
				}
			}
		}
		
		return true;
	}

	@Override
	public boolean Deserialize(DataInputStream reader, int version) throws IOException {
		int mapSize = reader.readInt();
		for(int i = 0; i < mapSize; ++i) {
			String theme = reader.readUTF();
			int behaviorCount = reader.readInt();
			for(int j = 0; j < behaviorCount; ++j) {
				String behavior = reader.readUTF();
				String value = reader.readUTF();
				putBehavior(theme, behavior, value);
			}
		}
		return true;
	}

}
