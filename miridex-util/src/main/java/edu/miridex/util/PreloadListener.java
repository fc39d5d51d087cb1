package edu.miridex.util;

/** Listener callback to track when items are preloaded */
public interface PreloadListener {
	/** Called after each class load attempt, with the error if it failed */
	void classLoaded( String className, Throwable error);
	/** Called when all classes have been processed */
	void preloadComplete( int classCount, int loadedClasses);
}
