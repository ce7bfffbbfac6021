// Stands in for the image loader's transcoder: turns one loaded resource into another.
package transcode;

import engine.LoadedResource;
import keys.LoadOptions;

public interface Transcoder {
    LoadedResource transcode(LoadedResource resource, LoadOptions options);
}
