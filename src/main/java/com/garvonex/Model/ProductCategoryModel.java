/*
 * Describes a product category by id, display name and image reference, all private behind getters
 * and setters. CategoryArrayAdapter shows ProductName as each row's label.
 */
package com.garvonex.Model;

public class ProductCategoryModel {

    private int ProductCategoryId;

    private String ProductName;

    private String CategoryImage;

    public int getProductCategoryId() {
        return ProductCategoryId;
    }

    public void setProductCategoryId(int productCategoryId) {
        ProductCategoryId = productCategoryId;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getCategoryImage() {
        return CategoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        CategoryImage = categoryImage;
    }
}
