/*
 * Collects class names, either one at a time or from text sources with one name per line, and
 * loads each by name on a background thread. Registered listeners are told about every attempt and
 * then about the final totals. The set keeps insertion order and drops duplicates, so each name is
 * loaded once, in the order it was first added. The volatile loading flag is set by load() and
 * cleared by the thread after the last class. While it is set, adding classes or changing
 * listeners throws IllegalStateException.
 */
package edu.miridex.util;

import edu.miridex.io.IO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ClassPreloader 
{
	private Set<String> classes = new LinkedHashSet<String>();
	private volatile boolean loading = false;
	private List<PreloadListener> listeners = new LinkedList<PreloadListener>();
	
	public void addClass(String className)
	{
		checkForLoading();
		classes.add(className);
	}
	
	public void addClassesFromStream( Reader r ) throws IOException
	{
		BufferedReader in=null;
		String line;
		
		try {
			in=new BufferedReader(r);
			// Checked inside the try, so the reader is closed when a load is in progress.
			checkForLoading();
			while( (line=in.readLine()) != null )
			{
				// Only lines whose first character is # are skipped; other lines are trimmed, so a
				// blank line adds an empty name.
				if (!line.startsWith("#")) classes.add(line.trim());
			}
		} finally {
			IO.close(in); in=null;
		}		

	}
	
	public void addClassesFromFile( File file ) throws IOException
	{
		addClassesFromStream( new FileReader(file));
	}
	
	public void addClassesFromFile( String filename ) throws IOException
	{
		addClassesFromFile(new File(filename));
	}
	
	public void addClassesFromResource( Class<?> clazz, String path ) throws IOException
	{
		InputStream is;
		is=clazz.getResourceAsStream(path);
		// getResourceAsStream gives null for a missing resource, and this turns that into an
		// IOException naming the path.
		if (is==null) throw new IOException("Unable to load: " + path);
		addClassesFromStream( new InputStreamReader(is) );
	}
	
	public void addPreloadListener( PreloadListener pl)
	{
		checkForLoading();
		listeners.add(pl);
	}
	
	public boolean removePreloadListener( PreloadListener pl)
	{
		checkForLoading();
		return listeners.remove(pl);
	}
	
	public int getClassCount()
	{
		return classes.size();
	}
	
	private void checkForLoading()
	{
		if (loading)
		{
			throw new IllegalStateException("Loading in progress");
		}
	}
	
	public void load()
	{
		// Set before the thread starts, so changes made right after load() returns are refused.
		loading=true;
		(new LoadThread()).start();
	}
	
	class LoadThread extends Thread
	{
		String lastClass=null;
		
		LoadThread()
		{
			this.setUncaughtExceptionHandler( new UncaughtExceptionHandler()
			{
				public 
				void uncaughtException( Thread t, Throwable e)
				{
					// Errors from Class.forName are caught in run(), so this fires only when a
					// listener throws; lastClass names the class being handled at that moment.
					System.err.println( "WARNING: Uncaught exception loading " + ((LoadThread)t).getLastClass() + ": " + e.getMessage());
				}
			});
		}
		
		public String getLastClass()
		{
			return lastClass;
		}
		
		@Override
		public
		void run()
		{
			int loaded=0;
			for( String className: classes )
			{
				Throwable t=null;
				
				try {
					lastClass=className;
					// Class.forName also initializes the class, running its static initializers.
					// Any Throwable, linkage errors included, is caught and handed to the
					// listeners instead of ending the thread.
					Class.forName(className);
				} catch( Throwable tt) {
					t=tt;
				} 
				
				for( PreloadListener pl: listeners)
				{
					pl.classLoaded(className,t);
				}
				// Counts every attempt, successful or failed.
				loaded++;
			}
			
			// Cleared before the completion callbacks, so the totals are reported after the flag
			// is down.
			loading=false;
			for( PreloadListener pl: listeners)
			{
				pl.preloadComplete(classes.size(),loaded);
			}
		}
	}
}
