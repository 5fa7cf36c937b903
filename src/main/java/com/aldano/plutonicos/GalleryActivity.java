/*
 * Shows images in a full-screen zoomable pager. It reads the URL array and the starting index from
 * the launching intent's extras, wraps the URLs in a UrlPagerAdapter and opens the
 * GalleryViewPager at that index.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.aldano.plutonicos.GalleryWidget.GalleryViewPager;
import com.aldano.plutonicos.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryActivity extends Activity {

	private GalleryViewPager mViewPager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pager_zoom);

		// Cogemos la lista con las url y su posicion
		String[] arrayUrls = getIntent().getExtras().getStringArray(
				Util.IMAGES);
		// Defaults to the first image when no position was passed.
		int pos = getIntent().getExtras().getInt(
				Util.IMAGE_POSITION, 0);
		ArrayList<String> urls = new ArrayList<String>();
		Collections.addAll(urls, arrayUrls);

		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, urls);

		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one alive while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(pos);

	}

}
