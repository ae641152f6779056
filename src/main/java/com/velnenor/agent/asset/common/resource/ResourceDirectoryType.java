package com.velnenor.agent.asset.common.resource;

/**
 * Configure which kind of directory you want to load.
 *
 * @see ResourceConfiguration#getRelativePath()
 */
public enum ResourceDirectoryType {

  /**
   * read from assets directory.
   */
  ASSETS,

  /**
   * read from internal files directory.
   */
  INTERNAL,

  /**
   * read from external files directory.
   */
  EXTERNAL,

  /**
   * read from Android resource directory.
   */
  RES
}
