/*
 * Holds a book XML string opened with a prolog and <book>.
 */
package us.melsavel.tolot;

public final class XmlBuilder {
	StringBuilder xml;
	
	public XmlBuilder(){
		super();
		xml = new StringBuilder();
		xml.append("<?xml version='1.0' encoding='UTF-8'?><book>");
	}
}
