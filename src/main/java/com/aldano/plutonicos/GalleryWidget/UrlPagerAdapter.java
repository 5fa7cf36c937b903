/*
 * Creates one TouchImageView per url only when the pager asks for that page, and removes it when
 * the page is dropped. The page key is the view itself, so isViewFromObject is an identity check.
 * The shared ImageLoader singleton gets a default configuration only if nothing configured it
 * before.
 */
package com.aldano.plutonicos.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.aldano.plutonicos.TouchView.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Una pagina ampliable por cada url, cargada con el ImageLoader. La pagina visible pasa a ser el
 * mCurrentView del GalleryViewPager, que decide con ella si el pager puede pasar de pagina.
 */
public class UrlPagerAdapter extends PagerAdapter {
	private Context contexto;
	private List<String> urls;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public UrlPagerAdapter(Context contexto, List<String> urls) {
		this.contexto = contexto;
		this.urls = urls;
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(contexto));
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		TouchImageView imagen = new TouchImageView(contexto);
		// displayImage loads in the background, so the view is added empty and the image appears
		// once the load ends.
		imageLoader.displayImage(urls.get(position), imagen);
		collection.addView(imagen, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imagen;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
