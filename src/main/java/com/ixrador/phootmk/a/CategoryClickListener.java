/*
 * Callback contract that receives the category string a user tapped.
 */
package com.ixrador.phootmk.a;

public interface CategoryClickListener {
    void onCategorySelected(String category);
}
