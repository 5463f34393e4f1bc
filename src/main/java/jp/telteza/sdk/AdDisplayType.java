package jp.telteza.sdk;

/**
 * 広告の表示タイプ。Image は画像広告、Icon と IconText はアイコン広告 (alertad) として要求する。
 */
public enum AdDisplayType {
	Image, Icon, IconText
}
