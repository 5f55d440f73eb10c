/*
 * Stand-in for the Google Maps v1 add-on's Overlay (com.google.android.maps): something a
 * MapView holds. The stand-in draws nothing.
 */
package com.google.android.maps;

public abstract class Overlay {
}
