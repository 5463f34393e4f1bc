/*
 * Orientation setting that Bead passes to AdLoader with the site id.
 */
package jp.telteza.sdk;

/**
 * 広告の向き。Auto は端末の現在の向きに従う。
 */
public enum AdOrientation {
	Auto, Portrait, Landscape
}
