package org.cocos2dx.javascript;

/**
 * Fields are set directly and serialized by Gson; their names are the JSON keys.
 */
public class AgreementItemForList
{
	String id; //협의Id
	String type;//協議 유형
	String title;//协议 标题
	String localizeName;//국제화 제목
	String url;//프로토콜 URL
	String innerVersion;
	String version;
}
