/*
 * Lists the kinds of page item that a history record can concern.
 */
package us.melsavel;

public enum ItemType {

	FRAME,
	KOROKORO,
	STAMP,
	TEXT_STAMP,
	PHOTO,
	BACKGROUND,
	TEXT,
	PEN


}
