package edu.miridex.util;

import edu.miridex.io.IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** Functions to provide accessors to a map of string arrays. */
public class Parameters
{
    /**
     * Each key maps to a list of values; a key may map to null, which isEmpty treats like an
     * absent key.
     */
    private HashMap<String,ArrayList<String>> map;

    public Parameters()
    {
		map=new HashMap<String,ArrayList<String>>();
    }

    public Parameters( Parameters source )
    {
    	// Only the map is copied; the value lists are shared, so changing a list through one
    	// object shows in the other.
    	map = new HashMap<String,ArrayList<String>>(source.map);
    }
    
    private void loadProperties(Properties properties ) 
    {
    	Enumeration names;

		// Replaces any earlier contents; every key gets a one-element list.
		map=new HashMap<String,ArrayList<String>>();
    	// propertyNames includes keys from the Properties defaults too.
    	names=properties.propertyNames();
    	while( names.hasMoreElements())
    	{
    		ArrayList<String> a = new ArrayList<String>();
    		String k = (String)names.nextElement();
    	
    		a.add(properties.getProperty(k));
    		map.put(k, a);
    	}
    }
    
    /** Note that all values of the property map are String. */
    public Parameters(Properties properties)
    {
        loadProperties(properties);
    }

    public Parameters(String filename) throws IOException
    {
        InputStream is=null;
        Properties p;
        
        p=new Properties();
        try {
            is=new FileInputStream(filename);
            p.load(is);
            // Closed here so a close failure is thrown; the finally close then sees null.
            is.close(); is=null;
        } catch (IOException ex)
        {
            throw ex;
        } finally {
            IO.close(is); is=null;
        }
        loadProperties(p);
    }
    
    public Parameters(File file) throws IOException
    {
        // Goes through the filename constructor, so the file is read as a properties file.
        this(file.getPath());
    }

	private String requireString( String key, String value) throws MissingParameterException
	{
		// handle null
		if (StringUtil.isEmpty(value))
		{
			throw new MissingParameterException(key);
		}

		return value;
	}

	private int parseInt( String key, String value) throws InvalidParameterException
	{
		// actually parse the integer
		try {
			return Integer.parseInt(value);
		} catch( NumberFormatException nfe)
		{
			throw new InvalidParameterException(key, value, "integer");
		}
	}

	private double parseDouble( String key, String value) throws InvalidParameterException
	{
		// actually parse the double
		try {
			return Double.parseDouble(value);
		} catch( NumberFormatException nfe)
		{
			throw new InvalidParameterException(key, value, "real number (double)");
		}
	}

	public boolean isEmpty(int index, String key)
	{
		ArrayList<String> a = map.get(key);
		// Out-of-range or negative indexes count as empty rather than throwing.
		if (( a == null) || (( index < 0) || ( index >=a.size()))) return true;
		else return StringUtil.isEmpty(a.get(index));
	}

	public boolean isEmpty(String key)
	{
		ArrayList<String> a = map.get(key);
		if (( a == null)) return true;
		else {
			for(String s : a)
			{
				// A key is empty only if every one of its values is empty; one non-empty value is
				// enough.
				if (!StringUtil.isEmpty(s)) return false;
			}
			return true;
		}
	}

	/** Get the value corresponding to index of key, or null if no such key exists. */
	public String getString(int index, String key)
	{
		if( isEmpty(index, key) )
		{
			return null;
		} else {
			// Reached only after isEmpty proved the key and index are present and non-empty.
			return map.get(key).get(index);
		}

	}

	/** Get the value corresponding to key, or null if no such key exists. */
	public String getString(String key)
	{
		return getString(0, key);
	}

	/** Get the list of values corresponding to key, or null if no such key exists. A list will be returned even if
	 * key corresponds to an empty array. */
	public List<String> getStringList(String key)
	{
		ArrayList<String> a1 = map.get(key);
		if (( a1 == null)) return null;
		else {
			ArrayList<String> a2 = new ArrayList<String>(a1.size());
			for(String s : a1)
			{
				// Empty strings come back as null, so the result keeps positions but not empty
				// text.
				if (StringUtil.isEmpty(s)) a2.add(null);
				else a2.add(s);
			}
			return a2;
		}
	}

	/** Get the value corresponding to index of key, or defaultValue if no such key exists. */
	public String getString(int index, String key, String defaultValue)
	{
		if( isEmpty(index, key) )
		{
			return defaultValue;
		}

		// Cannot return null here, since the isEmpty check has already passed.
		return getString(index, key);
	}

	/** Get the value corresponding to key, or defaultValue if no such key exists. */
	public String getString(String key, String defaultValue)
	{
		return getString(0, key, defaultValue);
	}

	/** Get the value corresponding to key, thrown a ParameterException if key does not exists. */
	public String getRequiredString(int index, String key) throws ParameterException
	{
		return requireString(key, getString(index, key));
	}

	/** Get the value corresponding to key, thrown a ParameterException if key does not exists. */
	public String getRequiredString(String key) throws ParameterException
	{
		return getRequiredString(0, key);
	}

	/** Get the value corresponding to index of key as an integer.  Return 0 if no such key is defined. */
	public int getInt(int index, String key) throws ParameterException
	{
		// A missing or empty value gives 0, but text that is not a number still throws.
		if( isEmpty(index, key) )
		{
			return 0;
		}

		// Example: "42" gives 42, while "4.2" or "42 " throw InvalidParameterException.
		return parseInt(key, getString(index, key));
	}

	/** Get the value corresponding to key as an integer.  Return 0 if no such key is defined. */
	public int getInt(String key) throws ParameterException
	{
		return getInt(0, key);
	}

	/** Get the list of values corresponding to key as a list of ints, or null if no such key exists. A list will be returned even if
	 * key corresponds to an empty array. */
	public List<Integer> getIntList(String key) throws ParameterException
	{
		ArrayList<String> a1 = map.get(key);
		if (( a1 == null)) return null;
		else {
			ArrayList<Integer> a2 = new ArrayList<Integer>(a1.size());
			for(String s : a1)
			{
				// Empty entries become null, so callers unboxing the result must check each
				// element.
				if (StringUtil.isEmpty(s)) a2.add(null);
				else a2.add(parseInt(key, s));
			}
			return a2;
		}
	}

	/** Get the value corresponding to index of key as an integer.  Return defaultValue if no such key is defined.
	 * Throw a ParameterException if the key is present but does not contain an integer. */
	public int getInt(int index, String key, int defaultValue) throws ParameterException
	{
		if( isEmpty(index, key) )
		{
			return defaultValue;
		}

		return getInt(index, key);
	}

	/** Get the value corresponding to key as an integer.  Return defaultValue if no such key is defined.
	 * Throw a ParameterException if the key is present but does not contain an integer. */
	public int getInt(String key, int defaultValue) throws ParameterException
	{
		return getInt(0, key, defaultValue);
	}

	/** Get the value corresponding to index of key as a double.  Return 0 if no such key is defined. */
	public double getDouble(int index, String key) throws ParameterException
	{
		// handle existing key
		ArrayList<String> a = map.get(key);
		if( isEmpty(index, key) )
		{
			return 0;
		}

		// Accepts anything Double.parseDouble does, such as "1e3", "NaN" or "Infinity".
		return parseDouble(key, a.get(index));
	}

	/** Get the value corresponding to key as a double.  Return 0 if no such key is defined. */
	public double getDouble(String key) throws ParameterException
	{
		return getDouble(0, key);
	}

	/** Get the list of values corresponding to key as a list of doubles, or null if no such key exists. A list will be returned even if
	 * key corresponds to an empty array. */
	public List<Double> getDoubleList(String key) throws ParameterException
	{
		ArrayList<String> a1 = map.get(key);
		if (( a1 == null)) return null;
		else {
			ArrayList<Double> a2 = new ArrayList<Double>(a1.size());
			for(String s : a1)
			{
				if (StringUtil.isEmpty(s)) a2.add(null);
				else a2.add(parseDouble(key, s));
			}
			return a2;
		}
	}

	/** Get the value corresponding to index of key as a double.  Return defaultValue if no such key is defined.
	 * Throw a ParameterException if the key is present but does not contain a double. */
	public double getDouble(int index, String key, double defaultValue) throws ParameterException
	{
		if( isEmpty(index, key) )
		{
			return defaultValue;
		}

		return getDouble(index, key);
	}

	/** Get the value corresponding to key as a double.  Return defaultValue if no such key is defined.
	 * Throw a ParameterException if the key is present but does not contain a double. */
	public double getDouble(String key, double defaultValue) throws ParameterException
	{
		return getDouble(0, key, defaultValue);
	}

	/** Get the value corresponding to index of key as a boolean.  Return false if no such key is defined. */
	public boolean getBoolean(int index, String key) throws ParameterException
	{
		if( isEmpty(index, key) )
		{
			return false;
		}

		// Never throws: any text other than a case-insensitive "true" gives false.
		return Boolean.parseBoolean(getString(index, key));
	}

	/** Get the value corresponding to key as a boolean.  Return false if no such key is defined. */
	public boolean getBoolean(String key) throws ParameterException
	{
		return getBoolean(0, key);
	}

	/** Get the value corresponding to index of key as a boolean.  Return defaultValue if no such key is defined. */
	public boolean getBoolean(int index, String key, boolean defaultValue) throws ParameterException
	{
		if( isEmpty(index, key) )
		{
			return defaultValue;
		}

		return getBoolean(index, key);
	}

	/** Get the value corresponding to key as a boolean.  Return defaultValue if no such key is defined. */
	public boolean getBoolean(String key, boolean defaultValue) throws ParameterException
	{
		return getBoolean(0, key, defaultValue);
	}

	/** Get the value corresponding to index of key as an integer. Throw a ParameterException if no such key is defined. */
	public int getRequiredInt(int index, String key) throws ParameterException
	{
		// Missing or empty throws MissingParameterException; text that is not a number throws
		// InvalidParameterException.
		return parseInt(key, getRequiredString(index, key));
	}

	/** Get the value corresponding to key as an integer. Throw a ParameterException if no such key is defined. */
	public int getRequiredInt(String key) throws ParameterException
	{
		return getRequiredInt(0, key);
	}

	/** Get the value corresponding to index of key as a double. Throw a ParameterException if no such key is defined. */
	public double getRequiredDouble(int index, String key) throws ParameterException
	{
		return parseDouble(key, getRequiredString(index, key));
	}

	/** Get the value corresponding to key as a double. Throw a ParameterException if no such key is defined. */
	public double getRequiredDouble(String key) throws ParameterException
	{
		return getRequiredDouble(0, key);
	}

	public boolean exists(String key)
	{
		// True even for keys set to null or to empty values.
		return map.containsKey(key);
	}

	/** Sets the given key to have the value given by object.toString
	 * @param key key
	 * @param object object */
	public void set(String key, Object object)
	{
		// Keeps the key present but mapped to null, so exists stays true while isEmpty is true.
		if (object == null) map.put(key, null);
		else {
			ArrayList<String> a1 = new ArrayList<String>(1);

			a1.add(object.toString());

			map.put(key, a1);
		}
	}

	/** Sets the given key to have the value given by [object.toString] for each element of values
	 * @param key key
	 * @param values values array */
	public void set(String key, Object [] values)
	{
		if (values == null) map.put(key, null);
		else {
			ArrayList<String> a1 = new ArrayList<String>(values.length);

			for(Object o: values)
			{
				// Null elements stay null, so they count as empty to the getters.
				if (o == null) a1.add(null);
				else a1.add(o.toString());
			}

			map.put(key, a1);
		}
	}

	/** Sets the given key to have the value given by [object.toString] for each element of values
	 * @param key key
	 * @param values values collection */

	public void set(String key, Collection<?> values)
	{
		if (values == null) map.put(key, null);
		else {
			ArrayList<String> a1 = new ArrayList<String>(values.size());

			for(Object o: values)
			{
				if (o == null) a1.add(null);
				else a1.add(o.toString());
			}

			map.put(key, a1);
		}
	}

	/* Get all values as string */
	@ Override
	public String toString()
	{
		return map.toString();
	}
	
	/** Returns a mutable copy of the properties contained in this container. Note that the 
	 * first value of each property is returned. */
	public Properties cloneAsProperties( )
	{
		Properties p;
		ArrayList<String> values;
		String value;

		p=new Properties();
		for( String key: map.keySet())
		{
			values=map.get(key);
			// Properties rejects null values, so a key with no first value gets an empty one.
			if ((values == null) || (values.size()==0) || (values.get(0) == null)) value="";
			else value=values.get(0);
			
			p.setProperty(key,value);
		}
		
		return p;
	}

	/** Compare for equality. Note that values are held as string lists
	 * and thus might not be equal even though the values look equal as strings. */
	@Override
	public boolean equals( Object o )
	{
		if (o instanceof Parameters)
		{
			// Compares full value lists, so ["1"] and ["1", ""] are unequal.
			return map.equals(((Parameters)o).map);
		} else if (o instanceof Map)
		{
			// Only equal to a map holding ArrayList values; a Properties map of plain strings
			// never matches.
			return map.equals(o);
		} else return false;
	}

	@Override
	public int hashCode()
	{
		return map.hashCode();
	}

	
	public void saveAsProperties( String filename) throws IOException
	{
		OutputStream os=null;
		Properties p;
		
		p=cloneAsProperties();

		try {
			os=new FileOutputStream(filename);
			// Writes only the first value of each key; any further values are lost.
			p.store(os,"");
		} finally
		{
			IO.close(os); os=null;
		}
	}

	/** Clear all arguments. */
	public void clear()
	{
		map.clear();
	}
}
