/*
 * Static helpers for a clock app. They find an installed clock activity to launch, copy bundled
 * assets and user-chosen files onto external storage, and decode images at a reduced size.
 * findClockIntent and createClockIntent probe candidate activities through PackageManager and
 * return a launcher Intent or null. copyAssetsToStorage and copyFileToFolder both move bytes
 * through copyStream. decodeScaledBitmap reads EXIF rotation, decodes the bounds, picks a
 * power-of-two sample size, decodes, rotates, then crops or scales. It shares the static bitmap
 * field with cropCenter, so each call recycles the bitmap the previous call returned.
 */
package com.galvotra.clock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClockUtils {
	/**
	 * Holds the bitmap last produced by decodeScaledBitmap, which cropCenter also reads as its
	 * source. A caller must stop using a returned bitmap before calling decodeScaledBitmap again,
	 * because the next call recycles it.
	 */
	private static Bitmap bitmap = null;

	/** findClockIntent
	 * Returns an Intent for launching an installed clock application
	 * @param context the parent activity
	 * @return Intent suitable for activating the clock application, or null if none is installed
	 */	
    public static Intent findClockIntent(Context context) {
        // found stays false unless at least one table entry resolves, which decides between
        // returning the Intent and returning null.
        boolean found = false;

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        String[][] clockFactorys = new String[][] {
        		{"HTC Alarm ClockDT", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
        		{"Standar Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
        		{"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
        		{"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
        		{"Samsung Galaxy S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}
        };
        
        // Every row is tried and setComponent overwrites the previous match, so when several
        // listed clocks are installed the last matching row wins.
        for (int i = 0; i < clockFactorys.length; i++) {
        	String packageName = clockFactorys[i][1];
        	String className = clockFactorys[i][2];

        	try {
				ComponentName cn = new ComponentName(packageName, className);
				// Used only as an existence test: getActivityInfo throws NameNotFoundException
				// when the package or activity is absent, which skips the two lines below.
				pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
				intent.setComponent(cn);
				found = true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
        
        return found?intent:null;
    }

    /** createClockIntent
     * Constructs an Intent for launching another clock application
     * @param context the parent activity
     * @param clockPkg package name of the application
     * @param clockClass class name of the activity
     * @return Intent suitable for activating the clock application, or null if it is not installed
     */
    public static Intent createClockIntent(Context context, String clockPkg, String clockClass) {
        boolean found = false;

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
       	try {
    		ComponentName cn = new ComponentName(clockPkg, clockClass);
    		// Same installed-check as findClockIntent, applied to one caller-supplied package and
    		// class pair.
    		pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
    		intent.setComponent(cn);
    		found = true;
        } catch (PackageManager.NameNotFoundException e) {
    		// not installed
        }
        return found?intent:null;
    }
    
	/**
	 * Copies every file listed under the asset folders elements and clocks into one flat directory
	 * appDir on external storage. Clocks is copied second, so a file name present in both folders
	 * ends up with the clocks version.
	 */
	public static void copyAssetsToStorage(Context context, String appDir) throws IOException {
	    AssetManager assetManager = context.getResources().getAssets();
	   	String[] elementList = assetManager.list("elements");
	   	String[] clockList = assetManager.list("clocks");

	   	copyAssetFolder(context, "elements/", elementList, appDir);
	   	copyAssetFolder(context, "clocks/", clockList, appDir);
	}
	
	private static void copyAssetFolder(Context context, String folder, String[] assetList, String appDir) throws IOException {
	    AssetManager assetManager = context.getResources().getAssets();
		for (int i=0; i<assetList.length; i++) {		
			InputStream in = assetManager.open(folder+assetList[i]);
	    	// The target directory is rebuilt and mkdirs is called on every iteration; mkdirs
	    	// simply returns false once the directory exists.
	    	File path =  new File(Environment.getExternalStorageDirectory().getPath()+"/"+appDir, "");		
	    	path.mkdirs();
	    	FileOutputStream out = new FileOutputStream(path.getPath() + File.separator + assetList[i]);
	    	copyStream(in, out);
	    	out.flush();
	    	out.close();
	    	in.close();
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1. It neither flushes nor closes either stream;
	 * the caller owns both.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	    
	}	
	
	public static String saveResizedImage(Context context, String imagePath, String imgId, boolean thumbnail, String providerAuthority) {
		try {
			if (imagePath!=null) {

				BitmapFactory.Options imgSizeOptions = new BitmapFactory.Options();
				// With inJustDecodeBounds set, this first pass only fills outWidth and outHeight,
				// so the pixels are not loaded just to measure the image.
				imgSizeOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(imagePath), null, imgSizeOptions);
				
				int scale = 1;
				final int maxSize = 800;
				int height = imgSizeOptions.outHeight;
				int width = imgSizeOptions.outWidth;
				if (thumbnail && (height>maxSize || width>maxSize)) {
					// Picks the power of two nearest to the shrink ratio on a log scale. Example:
					// 3200x2400 gives 800/3200 = 0.25, log(0.25)/log(0.5) = 2, so scale = 4 and
					// the decode is about 800x600. For 2000 px the ratio 0.4 gives 1.32, which
					// rounds to 1, so scale = 2 and the result is 1000 px. Without thumbnail,
					// scale stays 1.
					scale = (int)Math.pow(2, (int)Math.round(Math.log(maxSize / (double)Math.max(height, width)) / Math.log(0.5)));
				}
				
				BitmapFactory.Options imgResizeOptions = new BitmapFactory.Options();
				imgResizeOptions.inSampleSize = scale;
				Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath), null, imgResizeOptions);

				// The folder name comes from the dataFolder string resource under the external
				// storage root, and the file is named by imgId alone, so the same id overwrites
				// the earlier file.
				String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getResources().getString(R.string.dataFolder) + File.separator;
				new File(targetPath).mkdirs();
				FileOutputStream fos = new FileOutputStream(targetPath + imgId);
				// Always written as PNG; the quality argument 100 has no effect for this lossless
				// format.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				bitmap.recycle();
				// The returned string is a content URI built from providerAuthority and imgId, not
				// the file path just written.
				return "content://"+providerAuthority+"/"+imgId;
			}	

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty string means either a null imagePath or an exception, which was only printed.
		return "";
	}
	
	public static String copyFileToFolder(String filePath, String appDir) {
		try {
			if (filePath != null && !filePath.equals("")) {

				FileInputStream in = new FileInputStream(filePath);
		    	File path =  new File(Environment.getExternalStorageDirectory().getPath() + File.separator + appDir, "");
		    	// Keeps everything after the last separator. A path with no separator gives
		    	// lastIndexOf -1, so the whole string becomes the name.
		    	String fileName = filePath.substring(filePath.lastIndexOf(File.separator)+1);
		    	// When the source already sits in the target folder, its path is returned without
		    	// copying. Opening a FileOutputStream on the same file would truncate it before it
		    	// is read.
		    	if (filePath.equals(path.getPath() + File.separator + fileName)) {
		    		in.close();
		    		return (path.getPath() + File.separator + fileName);
		    	}
		    	path.mkdirs();
		    	FileOutputStream out = new FileOutputStream(path.getPath() + File.separator + fileName);
		    	ClockUtils.copyStream(in, out);
		    	out.flush();
		    	out.close();
		    	in.close();
		    	return (path.getPath() + File.separator + fileName);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a null or empty filePath or after any exception; callers get an empty string,
		// not null.
		return "";
	}	
    
    public static Bitmap decodeScaledBitmap(int dialSizeX, int dialSizeY, BitmapFactory.Options bmOptions, String dialFile, int crop) {
    	// Landscape images may be kept up to twice the dial width; max is that width limit.
    	int max = dialSizeX*2;
		// Frees the bitmap returned by the previous call before any new decode.
		if (bitmap != null) bitmap.recycle();
    	try {
			bmOptions.inSampleSize = 1;
			bmOptions.inJustDecodeBounds = true;
			
			// Read before decoding so that width and height can be swapped for images stored
			// sideways.
			int rotation = readExifRotation(dialFile);

			FileInputStream in = new FileInputStream(dialFile);
			bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
			in.close();

			int origWidth;
			int origHeight;
			// For 90 or 270 degrees the stored width is the displayed height, so the scale is
			// computed for the image as it will appear.
			switch (rotation) {
				case 90 :
				case 270 :
					origWidth = bmOptions.outHeight;
					origHeight = bmOptions.outWidth;
					break;
				default:
					origWidth = bmOptions.outWidth;
					origHeight = bmOptions.outHeight;
			}
    		float scale = 0;

    		switch (crop) {
				case 1: // fill
				case 2: // center
				case 4: // hugger
					// Example with a 400x400 dial (max 800) and a 3000x2000 image in mode 1:
					// 3000*400 = 1,200,000 is not less than 2000*400 = 800,000, but it is at most
					// 2000*800 = 1,600,000, so the middle branch sets scale = 400/2000 = 0.2.
					if (origWidth*dialSizeY<origHeight*dialSizeX) { //img portrait-er than dial
						scale = (float)dialSizeY/origHeight;
					} else if (origWidth*dialSizeY<=origHeight*max) { //img landscape-er, up to twice the dial ratio
						scale = (float)dialSizeY/origHeight;
					} else { //img more than twice as landscape as dial
						scale = (float)max/origWidth;
					}
					break;
				case 3: // fit
					// Fit chooses the limiting side so that the whole image stays inside the dial.
					// A 3000x2000 image on a 400x400 dial gives scale = 400/3000 ≈ 0.133.
					if (origWidth*dialSizeY>origHeight*dialSizeX) { //img landscape-er than dial
						scale = (float)dialSizeX/origWidth;
					} else { //img portrait-er than dial
						scale = (float)dialSizeY/origHeight;
					}
					break;
			}
			
			// Turns scale into the nearest power-of-two sample size, never below 1. Scale 0.2
			// gives -log2(0.2) ≈ 2.32, which rounds to 2, so the sample size is 4 and 3000x2000
			// decodes at 750x500. Scale 0.133 rounds to 3, so the sample size is 8.
			bmOptions.inSampleSize = (int)Math.max(1.0, Math.pow(2.0, Math.round(-Math.log(scale)/Math.log(2.0))));
			bmOptions.inJustDecodeBounds = false;
			if (bitmap != null) bitmap.recycle();
			in = new FileInputStream(dialFile);
			bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
			in.close();

			if (bitmap != null && rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				// Rotates the decoded pixels by the EXIF angle with filtering; the unrotated
				// bitmap is recycled once the copy exists.
				Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (bitmap != null) bitmap.recycle();
				bitmap = rotatedBmp;
			}

			// Cropping and final scaling run only with a decoded bitmap, known bounds and a
			// positive scale, which mode values other than 1 to 4 never produce.
			if (bitmap!=null && origHeight>0 && origWidth>0 && scale>0) {
				switch (crop) {
					case 1: // fill - overflow
					case 4: // hugger - overflow
						if (origWidth*dialSizeY<origHeight*dialSizeX) { //img portrait-er than dial
							// Hugger crops portrait images to the dial shape only on a dial wider
							// than tall; otherwise it behaves like fill and narrows the output
							// width.
							if (crop == 4 && dialSizeX>dialSizeY) {
								bitmap = cropCenter(bitmap.getWidth(), bitmap.getHeight(), dialSizeX, dialSizeY);
							} else {
								dialSizeX = (int)(origWidth*scale);
							}
						} else if (origWidth*dialSizeY<=origHeight*max) { //img landscape-er, up to twice the dial ratio
							// Height stays at the dial height and width follows the image aspect.
							// In the 3000x2000 example, dialSizeX becomes 3000*0.2 = 600, so the
							// output is 600x400.
							dialSizeX = (int)(origWidth*scale);
						} else { //img more than twice as landscape as dial
							// Very wide images are capped at max wide and their height shrinks to
							// match.
							dialSizeX = max;
							dialSizeY = (int)(origHeight*scale);
						}
						break;
					case 2: // center - overflow
						bitmap = cropCenter(bitmap.getWidth(), bitmap.getHeight(), dialSizeX, dialSizeY);
						break;
					case 3: // fit - whitespace
						 if (origWidth*dialSizeY>origHeight*dialSizeX) { //img landscape-er than dial
							// Keeps the full width and reduces the height to the image aspect. For
							// 3000x2000 at scale 0.133, dialSizeY becomes 266, so the output is
							// 400x266.
							dialSizeY = (int)(origHeight*scale);
						} else { //img portrait-er than dial
							dialSizeX = (int)(origWidth*scale);
						}
						break;
					default:
						dialSizeY = origHeight;
						dialSizeX = origWidth;
						break;
				}
 			    // A computed side of zero would fail createScaledBitmap, so the bitmap is dropped
 			    // and null is returned instead.
 			    if (dialSizeX>0 && dialSizeY>0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, dialSizeX, dialSizeY, true);
 			    } else {
 			    	if (bitmap != null) if (!bitmap.isRecycled()) bitmap.recycle();
	    			bitmap = null;
 			    }
			}
    	} catch (FileNotFoundException e) {
    		Log.d("clock", e.toString());
			// A missing file or running out of memory leaves the method returning null. An
			// IOException keeps whatever bitmap has been decoded so far.
			if (bitmap != null) bitmap.recycle();
    		bitmap = null;
    	} catch (OutOfMemoryError e) {
    		Log.d("clock", e.toString());
			if (bitmap != null) bitmap.recycle();
    		bitmap = null;
    	} catch (IOException e) {
    		Log.d("clock", e.toString());
    	}
    	return bitmap;
    }

	private static Bitmap cropCenter(int bitmapW, int bitmapH, int widthOut, int heightOut) {
		// A zero target side returns the static bitmap uncropped, which also avoids dividing by
		// zero below.
		if (widthOut==0 || heightOut==0) {
			return bitmap;
		} else {
			int offsetX = 0;
			int offsetY = 0;
			int newH;
			int newW;
			if (widthOut < heightOut) {
				if (bitmapW > bitmapH) {
					// The crop takes the full height and a centered band of width
					// widthOut/heightOut times that height.
					newW = (widthOut*bitmapH/heightOut);
					offsetX = (bitmapW-newW)/2;
					newH = bitmapH;
				} else {
					if (bitmapW*heightOut >= widthOut*bitmapH) {
						newW = (widthOut*bitmapH/heightOut);
						offsetX = (bitmapW-newW)/2;
						newH = bitmapH;
					} else {
						newH = (heightOut*bitmapW/widthOut);
						offsetY = (bitmapH-newH)/2;
						newW = bitmapW;
					}
				}
			} else {
				if (bitmapW > bitmapH && bitmapW*heightOut >= widthOut*bitmapH) {
					// Example: a 600x400 bitmap with a 400x400 target reaches this branch. newW =
					// 400*400/400 = 400 and offsetX = (600-400)/2 = 100, so the middle 400x400 is
					// kept.
					newW = (widthOut*bitmapH/heightOut);
					offsetX = (bitmapW-newW)/2;
					newH = bitmapH;
				} else {
					newH = (heightOut*bitmapW/widthOut);
					offsetY = (bitmapH-newH)/2;
					newW = bitmapW;
				}
			}

			// Cuts from the static bitmap, not from a parameter, so it must already hold the
			// bitmap whose size was passed in.
			return Bitmap.createBitmap(bitmap, offsetX, offsetY, newW, newH);
		}
	}

	/**
	 * Maps the EXIF orientation tags for 90, 180 and 270 degrees to those angles. A missing tag, a
	 * mirrored orientation or an unreadable file all give 0.
	 */
	private static int readExifRotation(String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (exifRotation != -1) {
				switch(exifRotation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						return 90;
					case ExifInterface.ORIENTATION_ROTATE_180:
						return 180;
					case ExifInterface.ORIENTATION_ROTATE_270:
						return 270;
				}
			}
		} catch (IOException e) {}
		return 0;
	}
}
