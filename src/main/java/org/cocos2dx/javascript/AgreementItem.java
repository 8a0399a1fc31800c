/*
 * Holds one agreement's title, URL and type as strings for the JSON prompt.
 */
package org.cocos2dx.javascript;

public class AgreementItem
{

	private String sTitle;
	private String url;
	private String agreementType;

	public AgreementItem(String sTitle, String url, String agreementType)
	{
		this.sTitle = sTitle;
		this.url = url;
		this.agreementType = agreementType;
	}
}
