/*
 * One product found by a search, carrying its id, designation, description and category name.
 * ProductsArrayAdapter shows the designation and description of each result in its rows.
 */
package com.garvonex.Model;

public class ProductResultModel
{

	public int ProductId;
	public String Designation;
	public String Description;
	public String CategoryName;

	public int getProductId()
	{
		return ProductId;
	}

	public void setProductId(int productId)
	{
		ProductId = productId;
	}

	public String getDesignation()
	{
		return Designation;
	}

	public void setDesignation(String designation)
	{
		Designation = designation;
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String description)
	{
		Description = description;
	}

	public String getCategoryName()
	{
		return CategoryName;
	}

	public void setCategoryName(String categoryName)
	{
		CategoryName = categoryName;
	}

}
