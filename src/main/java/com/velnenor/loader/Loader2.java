/*
 * Implemented by FileLoader and AssetLoader; each reports the parser's output or its failure as a
 * LoadResult.
 */
package com.velnenor.loader;

public interface Loader2<T> {
    LoadResult<T> load(StreamParser<T> parser);
}
