// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

/**
 * Base type of everything in {@link MapView#getOverlays()}.
 */
public abstract class Overlay {
}
