/*
 * Copies an image file into the device photo library through MediaStore. It then connects a
 * MediaScannerConnection to scan the returned location and reports that location to the callback.
 * The scan runs asynchronously: the connected callback starts scanFile, and the completed callback
 * disconnects. Only a FileNotFoundException from the insert is turned into an error report, as
 * FAIL; the task then stops without scanning.
 */
package com.ixderia.thirdparty.media;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ixderia.thirdparty.SGThirdPartyError;
import com.ixderia.thirdparty.ThirdPartyCallback;
import com.ixderia.thirdparty.ThirdPartyRunnable;

import java.io.File;
import java.io.FileNotFoundException;

public class SaveToPhotosAlbumRunnable extends ThirdPartyRunnable {
	private String imagePath = null;
	private String savePath = "FaceGalaxy";
	private String filePath = null;
	private MediaScannerConnection msc = null;
	
	public SaveToPhotosAlbumRunnable(String imagePath, String savePath, Activity activity, ThirdPartyCallback callback) {
		super(activity, callback);
		
		this.imagePath = imagePath;
		if(null != savePath && savePath.length() > 0) this.savePath = savePath;
	}
	
	public void run() {
		final File file = new File(this.imagePath);
		String fileName = file.getName();
		
		try {
			// insertImage returns the new entry's URI as a string, or null if the image could not
			// be stored.
			filePath = MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), 
					file.getAbsolutePath() , fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // This calls the callback directly rather than through error(), which skips error()'s
            // null-callback check.
            this.callback.onError(SGThirdPartyError.FAIL.ordinal(), e.getMessage());
			return;
        }
		
		final MediaScannerConnection.MediaScannerConnectionClient mcc = new MediaScannerConnection.MediaScannerConnectionClient() {
			public void onMediaScannerConnected() {
				Log.d("SaveToPhotosAlbumRunnable", "scan connected, scan file : " + filePath);
				// Runs only after connect has succeeded, and scans the stored location as a PNG.
				msc.scanFile(filePath, "image/png");
			}
			
			public void onScanCompleted(String path, Uri uri) {
				Log.d("SaveToPhotosAlbumRunnable", "scan completed");
				// Disconnecting once the scan completes releases the scanner connection.
				msc.disconnect();
			}
		};
		// Kept in a field because the anonymous client reads msc in both of its callbacks.
		this.msc = new MediaScannerConnection(this.activity, mcc);
		this.msc.connect();
		// onCompleted fires right after connect, so the caller may hear of success before the scan
		// has run or finished.
		this.callback.onCompleted(filePath);
	}
}
