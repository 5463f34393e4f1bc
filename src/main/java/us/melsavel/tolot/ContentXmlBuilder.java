package us.melsavel.tolot;

/**
 * Starts with the XML declaration, an open <package> and an open <spine>; callers add the
 * itemrefs and close both.
 */
public final class ContentXmlBuilder {
	StringBuilder xml;

	public ContentXmlBuilder(){
		super();
		xml = new StringBuilder();
		xml.append("<?xml version='1.0' encoding='UTF-8'?><package><spine>");
	}
}
