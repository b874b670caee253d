/*
 * Two static helpers that open search-result screens. Each packs the search string and action_type
 * "show_search_books" into the intent's extras; one opens LibraryWithCategoryActivity, and the
 * other opens LibraryAddCategoryActivity.
 */
package com.zalratec.books.talrarel.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ShowSearchResult {
	public static void showSearchResult(Context context, String aName) {
		Intent intent = new Intent(context, LibraryWithCategoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("", "");
		bundle.putString("action_type",
				"show_search_books");
		bundle.putString("search_string", aName);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	/**
	 * Same as above, but opens LibraryAddCategoryActivity and also passes categoryName as the selected
	 * category.
	 */
	public static void showSearchResultForCategory(Context context, String aName,String categoryName) {
		Intent intent = new Intent(context, LibraryAddCategoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("action_type",
							"show_search_books");
			bundle.putString("search_string", aName);
			// Uses the same "select_category_name" key that OkCancelDialogActivity passes to
			// LibraryAddCategoryActivity.
			bundle.putString("select_category_name", categoryName);
			intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
