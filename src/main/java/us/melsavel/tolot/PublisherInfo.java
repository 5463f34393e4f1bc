/*
 * Fixed publisher XML that TolotActivity attaches as the "info" extra when creating a book.
 */
package us.melsavel.tolot;

public final class PublisherInfo {
	static String infoXml = "<?xml version='1.0' encoding='UTF-8'?>" +
			"<info><version>1</version>" +
			"<devCode>DEV_CODE_PLACEHOLDER</devCode>" +
			"<devName>Example Studio</devName>" +
			"<appCode>APP_CODE_PLACEHOLDER</appCode>" +
			"<appName>MelsaVel</appName></info>";
}
