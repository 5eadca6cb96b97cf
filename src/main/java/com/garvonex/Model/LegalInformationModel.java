/*
 * Holds a titled legal text together with the id of the language it is written in; fields are
 * private and reached only through getters and setters.
 */
package com.garvonex.Model;

public class LegalInformationModel
{
	private String Text;
	private String Title;
	private int LanguageId;

	public String getText()
	{
		return Text;
	}

	public void setText(String text)
	{
		Text = text;
	}

	public String getTitle()
	{
		return Title;
	}

	public void setTitle(String title)
	{
		Title = title;
	}

	public int getLanguageId()
	{
		return LanguageId;
	}

	public void setLanguageId(int languageId)
	{
		LanguageId = languageId;
	}

}
