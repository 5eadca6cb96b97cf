/*
 * Gathers a product's picture and drawing references with its list of ProductPropertyModel rows,
 * each a name, value and unit.
 */
package com.garvonex.Model;

import java.util.ArrayList;

public class ProductDetailsModel
{
	public String Picture;

	public String Drawing;

	public ArrayList<ProductPropertyModel> Properties;

	public String getPicture()
	{
		return Picture;
	}

	public void setPicture(String picture)
	{
		Picture = picture;
	}

	public String getDrawing()
	{
		return Drawing;
	}

	public void setDrawing(String drawing)
	{
		Drawing = drawing;
	}

	/**
	 * Returns the held list itself; it stays null until setProperties or a direct field write
	 * assigns one.
	 */
	public ArrayList<ProductPropertyModel> getProperties()
	{
		return Properties;
	}

	public void setProperties(ArrayList<ProductPropertyModel> properties)
	{
		Properties = properties;
	}
}
