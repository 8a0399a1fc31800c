/*
 * Holds the sign prompt sent to JS: title, caption, sign-button text, agreement items and an
 * agreed flag. It is filled through setters and serialized to JSON by AgreementHelper.
 */
package org.cocos2dx.javascript;

import java.util.ArrayList;

public class AgreementParams
{
	private String agreed;

	private String title;  //메인 제목

	private String caption;//자막 컨텐츠

	private String txtActionSign;//동의 버튼 제목

	private ArrayList<AgreementItem> list;//협의 리스트 항목

	public void setAgreed(String agreed)
	{
		this.agreed = agreed;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public void setTxtActionSign(String txtActionSign)
	{
		this.txtActionSign = txtActionSign;
	}

	public void setList(ArrayList<AgreementItem> list)
	{
		this.list = list;
	}
}
