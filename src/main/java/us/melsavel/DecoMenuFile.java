/*
 * Maps each constant to a default deco text file name, with a language-style suffix on all but EN
 * and SOZAI.
 */
package us.melsavel;

/**
 * デコメニューファイル。
 *
 */
public enum DecoMenuFile {

	EN( "default_deco_menu.txt" ),
	JA( "default_deco_menu_ja.txt" ),
	KO( "default_deco_menu_ko.txt" ),
	TH( "default_deco_menu_th.txt" ),
	ZH( "default_deco_menu_zh.txt" ),
	SOZAI( "default_deco_sozai.txt" );

	public String fileName;

	DecoMenuFile( String fileName ){
		this.fileName = fileName;
	}

}
