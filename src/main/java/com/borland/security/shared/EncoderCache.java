package com.borland.security.shared;

/**
* Marker interface for caches of encodings/mappings.
*/

public interface EncoderCache {
}
