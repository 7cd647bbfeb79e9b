/*
 * Gives fragments a way to load an image into an ImageView in the background. asyncLoadImage
 * starts an AsyncTask that, off the UI thread, creates a "cache" folder under the app storage path
 * if it is missing. It then asks HttpRequest for a local image URI, passing the cache limit. Back
 * on the UI thread, the task shows that URI or a placeholder drawable.
 */
package com.dorbeza.srmApp.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.DorbezaAppBaseActivity;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.define.GlobalValue;

import java.io.File;

public class DorbezaBaseFragment extends Fragment {
	
	
	@Override
	public void onStart() {
		super.onStart();

		DorbezaAppBaseActivity dorbezaAppBaseActivity = ((DorbezaAppBaseActivity) getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * iCacheMilli is passed unchanged to HttpRequest.getImageURI as its cache limit, and each call
	 * starts its own task.
	 */
	public void asyncLoadImage(ImageView imageView, String url, int iCacheMilli) {
		new ImageLoadingTask(imageView, iCacheMilli).execute(url);
	}
	
	private final class ImageLoadingTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;
		private int cacheLimit;

		public ImageLoadingTask(ImageView imageView, int tmpCacheLimit) {
			this.imageView = imageView;
			this.cacheLimit = tmpCacheLimit;
		}

		@Override
		protected Uri doInBackground(String... inputValue) {
			try {
				File cacheFile = new File(GlobalValue.getStorageFilePath().getPath(),
						"cache");

				if (!cacheFile.exists())
					cacheFile.mkdirs();

				// Any exception, whether from building the folder or from the download, is caught
				// below and becomes a null URI, which onPostExecute shows as the whitepic
				// drawable.
				Uri imageUri = HttpRequest.getImageURI(inputValue[0], cacheFile, this.cacheLimit);

				return imageUri;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Uri imageUri) {
			if (imageUri != null && imageView != null) {
				imageView.setImageURI(imageUri);
			} else {
				imageView.setImageResource(R.drawable.whitepic);
			}
		}
	}
	
}
