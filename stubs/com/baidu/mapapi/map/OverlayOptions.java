// Stand-in for Baidu map overlay options (not served).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
