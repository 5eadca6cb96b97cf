/*
 * One property line of a product: a name, its value kept as text, and the unit that goes with it.
 * ProductDetailsModel holds a list of these.
 */
package com.garvonex.Model;

public class ProductPropertyModel
{
	public String PropertyName;
	public String PropertyValue;
	public String Unit;

	public String getPropertyName()
	{
		return PropertyName;
	}

	public void setPropertyName(String propertyName)
	{
		PropertyName = propertyName;
	}

	public String getPropertyValue()
	{
		return PropertyValue;
	}

	public void setPropertyValue(String propertyValue)
	{
		PropertyValue = propertyValue;
	}

	public String getUnit()
	{
		return Unit;
	}

	public void setUnit(String unit)
	{
		Unit = unit;
	}

}
