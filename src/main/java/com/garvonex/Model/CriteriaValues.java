/*
 * Represents one choice in a filter: a Value and its display Text, plus optional target
 * product-type and configuration ids.
 */
package com.garvonex.Model;

public class CriteriaValues
{
	public String Value;
	public String Text;
	/**
	 * Boxed Integer so an absent target can be null; unboxing a null into an int would throw
	 * NullPointerException.
	 */
	public Integer TargetProductTypeId;
	public Integer TargetConfigurationId;

	public String getValue()
	{
		return Value;
	}

	public void setValue(String value)
	{
		Value = value;
	}

	public String getText()
	{
		return Text;
	}

	public void setText(String text)
	{
		Text = text;
	}

	public Integer getTargetProductTypeId()
	{
		return TargetProductTypeId;
	}

	public void setTargetProductTypeId(Integer targetProductTypeId)
	{
		TargetProductTypeId = targetProductTypeId;
	}

	public Integer getTargetConfigurationId()
	{
		return TargetConfigurationId;
	}

	public void setTargetConfigurationId(Integer targetConfigurationId)
	{
		TargetConfigurationId = targetConfigurationId;
	}
}
