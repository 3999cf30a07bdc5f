package com.velvinex.eardoctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velvinex.eardoctor.network.HttpUtil;
import com.velvinex.eardoctor.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its picture from a URL off the main thread and scales it to fit.
 */
public class SyncScaleImageView extends ImageView {

	private String url;

	public SyncScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void loadImageFromURL(String imageUrl) {
		url = imageUrl;
		if (imageUrl == null || imageUrl.isEmpty()) {
			return;
		}
		new Thread(() -> {
			try (InputStream in = new URL(HttpUtil.serverUrl(imageUrl)).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// a row that was rebound meanwhile keeps its newer picture
				post(() -> {
					if (imageUrl.equals(url)) {
						setImageBitmap(bitmap);
					}
				});
			} catch (Exception e) {
				LogUtil.e("SyncImageView", imageUrl, e);
			}
		}).start();
	}

}
