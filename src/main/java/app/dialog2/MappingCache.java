package app.dialog2;

import java.util.HashMap;
import java.util.Map;

import app.shared.Companion;

/**
 * Holds three maps. The constructor stores the passed references, so later changes to those maps
 * show through.
 */
public final class MappingCache {
    /**
     * Initializes a new instance of the MappingCache class with the given maps.
     * The three strings are not stored.
     *
     * @param cacheIdMapping      The first map.
     * @param cacheNameMapping    The second map.
     * @param cacheTypeMapping    The third map.
     * @param userIdMediator      Unused.
     * @param appIdMediator       Unused.
     * @param graphDomainMediator Unused.
     */
    public MappingCache(
            HashMap cacheIdMapping,
            HashMap cacheNameMapping,
            HashMap cacheTypeMapping,
            String userIdMediator,
            String appIdMediator,
            String graphDomainMediator) {
        // The three string arguments are not kept.
        this.idCache = cacheIdMapping;
        this.nameCache = cacheNameMapping;
        this.typeCache = cacheTypeMapping;
    }

    /**
     * The first map.
     */
    public final Map idCache;

    /**
     * The second map.
     */
    public final Map nameCache;

    /**
     * The third map.
     */
    public final Map typeCache;

    /**
     * A static instance of the MappingCache.
     */
    public static MappingCache instance;

    /**
     * Shared companion instance.
     */
    public static final Companion cacheLock = new Companion(8, 0);
}
