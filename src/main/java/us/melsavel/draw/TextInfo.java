package us.melsavel.draw;

/**
 * What a text item was made from: the typed text, its colour and its font file.
 */
final class TextInfo {
	String text;
	int color;
	String fontFile;
}
