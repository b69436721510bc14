package com.garnorio.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A disk cache of images in a folder under the app's cache folder: an address is fetched into
 * the cache once, and the cached file is shown.
 */
public class LoadImage {

	private File folder;
	/**
	 * Answers of the fetch threads are posted here, since views may only be touched on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/** The address each view is to show last, so that a late answer does not show in a reused row. */
	private Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public LoadImage(Context context, String folder) {
		this.folder = new File(context.getCacheDir(), folder);
		// Makes the folder and any missing parents; nothing changes when it exists.
		this.folder.mkdirs();
	}

	/**
	 * Shows the image of address in view, from the cache or, the first time, from the network.
	 */
	public void show(final String address, final ImageView view) {
		final File file = new File(folder, fileName(address));
		// Recorded before either branch, so a cached show also overrides a network answer still
		// pending for the same view.
		wanted.put(view, address);
		if (file.exists()) {
			// A cache hit is decoded at once on the calling thread.
			view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					fetch(address, file);
				} catch (IOException e) {
					AndroidUtil.Log(e);
					// On failure nothing is cached and the view keeps what it showed, so the next
					// show tries again.
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only if no later show has asked this view for another address.
						if (address.equals(wanted.get(view))) {
							view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Downloads into a temporary file first, so that a broken download never counts as cached.
	 */
	private void fetch(String address, File file) throws IOException {
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
			}
			AndroidUtil.copy(connection.getInputStream(), part);
		} finally {
			connection.disconnect();
		}
		// The rename makes the file appear whole under its final name, so file.exists in show
		// never sees a partial download.
		if (!part.renameTo(file)) {
			throw new IOException("cannot keep " + file);
		}
	}

	private static String fileName(String address) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(address.getBytes("UTF-8"));
			// %032x keeps leading zeros that BigInteger drops, so every name is 32 hex digits; a
			// digest starting with byte 0x0a gives "0a…".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required algorithm of the Java platform.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			// Every Java platform supports UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
