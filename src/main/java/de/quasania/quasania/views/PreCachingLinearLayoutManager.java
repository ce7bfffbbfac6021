package de.quasania.quasania.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager that lays out extra views in advance.
 */
public class PreCachingLinearLayoutManager extends LinearLayoutManager {

	/** The number of view caches. */
	public int cacheSize = -1;

	/**
	 * Instantiates a new Pre caching linear layout manager.
	 *
	 * @param extraLayouts the extra layouts
	 */
	public PreCachingLinearLayoutManager( int extraLayouts ) {
		// The orientation is always vertical, and only the count of extra layouts is configurable.
		super( null, VERTICAL, false );
		this.cacheSize = extraLayouts;
	}

	/**
	 * Get the number of view caches.
	 *
	 * @param state the state
	 * @return the extra layouts to cache
	 */
	@Override
	public final int getExtraLayoutSpace( RecyclerView.State state ) {
		// Zero or a negative cacheSize falls back to 500.
		if(this.cacheSize > 0)
		{
			return this.cacheSize;
		}
		return 500;
	}
}
