package de.quasania.quasania.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that lays out extra views in advance.
 */
public class PreCachingGridLayoutManager extends GridLayoutManager {

	/** The number of view caches. */
	public int cacheSize = -1;

	/**
	 * Instantiates a new Pre caching grid layout manager.
	 *
	 * @param context      the context
	 * @param attrs        the attrs
	 * @param defStyleAttr the default style attribute
	 * @param defStyleRes  the default style resource
	 */
	public PreCachingGridLayoutManager( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
		// The XML constructor leaves cacheSize at -1, so U0 always falls back to 500.
		this.cacheSize = -1;
	}

	/**
	 * Instantiates a new Pre caching grid layout manager.
	 *
	 * @param extraLayouts the extra layouts
	 */
	public PreCachingGridLayoutManager( int extraLayouts )
	{
		super( null, 1 );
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
		// Zero or a negative cacheSize, including the -1 default, falls back to 500.
		if(this.cacheSize > 0)
		{
			return this.cacheSize;
		}
		return 500;
	}
}
