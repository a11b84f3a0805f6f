/*
 * Builds its screen in code: one ListView with one row for each ad that AdDatabase returns.
 */
package net.lorravik.tools.os;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.advert.database.AdDatabase;

/**
 * The offers screen: the package names of the ads still in progress.
 */
public class OffersActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List ads = AdDatabase.getInstance(this).getAllAds();
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1,
				ads == null ? new ArrayList<Object>() : ads));
		setContentView(list);
	}
}
