/*
 * Pairs a language id with its name, and maps numeric language ids to short lowercase codes
 * through a static table built once when the class loads.
 */
package com.garvonex.Model;

import java.util.HashMap;
import java.util.Map;

public class LanguageModel
{

	public int LanguageId;
	public String Name;

	public int getLanguageId()
	{
		return LanguageId;
	}

	public void setLanguageId(int languageId)
	{
		LanguageId = languageId;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	/**
	 * Built by createMap during class initialization, before any call to convertLang can run.
	 */
	private static Map<Integer, String> languages = createMap();

	/**
	 * Looks the id up in the table, for example 10 gives "fr"; any id outside 1 to 23 is not a key
	 * and yields null.
	 */
	public static String convertLang(int langId)
	{
		return languages.get(langId);
	}

	private static Map<Integer, String> createMap()
	{
		Map<Integer, String> languages = new HashMap<Integer, String>();
		languages.put(1, "en");
		languages.put(2, "de");
		languages.put(3, "cz");
		languages.put(4, "si");
		languages.put(5, "hu");
		languages.put(6, "pl");
		languages.put(7, "ru");
		languages.put(8, "ro");
		languages.put(9, "tr");
		languages.put(10, "fr");
		languages.put(11, "es");
		languages.put(12, "pt");
		languages.put(13, "rs");
		languages.put(14, "se");
		languages.put(15, "no");
		languages.put(16, "dk");
		languages.put(17, "it");
		languages.put(18, "nl");
		languages.put(19, "fi");
		languages.put(20, "hr");
		languages.put(21, "ar");
		languages.put(22, "cn");
		languages.put(23, "br");

		return languages;
	}

}
