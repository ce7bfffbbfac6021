/*
 * Glide request listener keyed by an index. Every callback returns false, so Glide goes on to
 * handle the result itself, placing a loaded image in the target or applying its own failure
 * handling. When a resource is ready it is cast to Drawable and applyResult runs. Only an index
 * outside 0 to 3 has any effect: it marks the owner, which must then be a MainActivity, as having
 * its logo loaded.
 */
package app.sync;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.core.PreloadDefaults;
import de.quasania.quasania.MainActivity;

public final class ResourceLoadListener implements RequestListener
{
	public final int index;
	public final PreloadDefaults owner;

	public ResourceLoadListener(PreloadDefaults owner, int index)
	{
		this.index = index;
		this.owner = owner;
	}

	public final boolean applyResult()
	{
		switch(this.index)
		{
			case 0:
			case 1:
				return false;

			case 2:
				return false;

			case 3:
				return false;

			default:
				((MainActivity) this.owner).logoLoaded = true;

				return false;
		}
	}

	public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
	{
		return false;
	}

	public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
	{
		switch(this.index)
		{
			case 0:
				Drawable drawable = (Drawable)resource;
				applyResult();
			break;

			case 1:
				Drawable drawable1 = (Drawable)resource;
				applyResult();
				break;

			case 2:
				Drawable drawable2 = (Drawable)resource;
				applyResult();
				break;

			case 3:
				Drawable drawable3 = (Drawable)resource;
				applyResult();
				break;

			default:
				Drawable drawable4 = (Drawable)resource;
				applyResult();
			break;
		}
		return false;
	}
}
