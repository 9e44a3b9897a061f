// Stand-in for the map SDK (not served here): a point of interest; the stand-in map has none.
package com.baidu.mapapi.map;

public class MapPoi {
}
