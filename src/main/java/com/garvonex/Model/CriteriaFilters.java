/*
 * Holds one search criterion: its property and criteria ids, display name, unit, how its choices
 * are supplied as a FilterType, and the list of CriteriaValues a user can pick from. Fields are
 * public and paired with plain getters and setters, so either route reads and writes the same
 * state.
 */
package com.garvonex.Model;

import java.util.ArrayList;

public class CriteriaFilters
{

	public int PropertyId;
	public int PropertyTypeId;
	public int CriteriaId;
	public int CriteriaTypeId;
	public int ValueOrd;

	public FilterType Type;
	public String Name;
	public String Unit;
	public ArrayList<CriteriaValues> Values;
	public int Optional;

	/**
	 * Each constant carries an int code, Selection 1 and DBLoaded 2, fixed in its constructor.
	 */
	public enum FilterType
	{
		Selection(1), DBLoaded(2);

		private int value;

		private FilterType(int value)
		{
			this.value = value;
		}
	}

	public FilterType getType()
	{
		return Type;
	}

	public void setType(FilterType type)
	{
		Type = type;
	}

	public int getCriteriaId()
	{
		return CriteriaId;
	}

	public void setCriteriaId(int criteriaId)
	{
		CriteriaId = criteriaId;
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
	 * Returns the stored list itself, so changes made through it show up in this filter.
	 */
	public ArrayList<CriteriaValues> getValues()
	{
		return Values;
	}

	public void setValues(ArrayList<CriteriaValues> values)
	{
		Values = values;
	}

	public int getOptional()
	{
		return Optional;
	}

	public void setOptional(int optional)
	{
		Optional = optional;
	}

	public int getPropertyId()
	{
		return PropertyId;
	}

	public void setPropertyId(int propertyId)
	{
		PropertyId = propertyId;
	}

	public int getPropertyTypeId()
	{
		return PropertyTypeId;
	}

	public void setPropertyTypeId(int propertyTypeId)
	{
		PropertyTypeId = propertyTypeId;
	}

	public String getUnit()
	{
		return Unit;
	}

	public void setUnit(String unit)
	{
		Unit = unit;
	}

	public int getCriteriaTypeId()
	{
		return CriteriaTypeId;
	}

	public void setCriteriaTypeId(int criteriaTypeId)
	{
		CriteriaTypeId = criteriaTypeId;
	}

	public int getValueOrd()
	{
		return ValueOrd;
	}

	public void setValueOrd(int valueOrd)
	{
		ValueOrd = valueOrd;
	}

}
