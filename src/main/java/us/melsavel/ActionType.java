/*
 * Lists the kinds of edit action that the history manager records and replays.
 */
package us.melsavel;

public enum ActionType {

	TOUCH,
	TRIMMING,
	CHANGE_ORDER,
	ADD_PHOTO,
	DELETE,
	SET_BACKGROUND,
	ADD_STAMP,
	PEN,
	TEXT,
	SET_FRAME,
	SET_FILTER,
	ADD_KOROKORO,
	DECO_TRIMMING,
	DECO_DELETE,
	INITIALIZATION,
	UNDO,
	REDO

}
