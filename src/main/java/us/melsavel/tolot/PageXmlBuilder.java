package us.melsavel.tolot;

/**
 * Starts one page's XHTML up to an open <img src='; callers add the image path and close the
 * page.
 */
public final class PageXmlBuilder {
	StringBuilder xml;

	public PageXmlBuilder(){
		super();
		xml = new StringBuilder();
		xml.append("<?xml version='1.0' encoding='UTF-8'?><html><body><article><img src='");
	}
}
