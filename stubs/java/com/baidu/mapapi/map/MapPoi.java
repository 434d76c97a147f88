// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

/**
 * A named place on the base map. This map has none, so none is ever reported.
 */
public class MapPoi {
}
