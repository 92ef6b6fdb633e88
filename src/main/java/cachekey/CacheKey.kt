package cachekey

// Names a cache entry; the key is its file name in the cache folder.
data class CacheKey(val key: String)
