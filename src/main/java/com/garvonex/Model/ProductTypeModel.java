/*
 * Pairs a product type id with its Name; ProductTypeArrayAdapter shows the Name as each row's
 * label.
 */
package com.garvonex.Model;

public class ProductTypeModel
{
	public int ProductTypeId;
	public String Name;

	public int getProductTypeId()
	{
		return ProductTypeId;
	}

	public void setProductTypeId(int productTypeId)
	{
		ProductTypeId = productTypeId;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

}
