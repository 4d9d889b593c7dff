/*
 * Fills ImageViews and view backgrounds from an image URL or a local path. It looks first in the
 * shared in-memory ImageCache, then in the FileService disk store, and only then downloads on a
 * new thread. Downloaded bitmaps are cached and handed back through a Handler, so an instance must
 * be built on a thread with a Looper, normally the UI thread, for results to reach views.
 * showImageOrDefault tags each view with its URL and uses a static set to keep one download per
 * URL. The static local-file methods never use the network.
 */
package com.garlalin.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;
import android.view.View;
import android.widget.LinearLayout;

import com.easemob.util.ImageUtils;
import com.garlalin.bean.ImageInfo;
import com.garlalin.cache.ImageCache;
import com.garlalin.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class ImageControlHelp {
   private Context context ;
   public ImageControlHelp(Context ctx){
	  this.context = ctx;
   }
   /**
    * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
    * this object.
    */
   private Handler handler = new Handler();
   /**
    * Shared by all instances. Each URL being downloaded maps to itself, so contains, which tests
    * values, works as a key check.
    */
   private static ConcurrentHashMap<String, String> sDownloadingSet = new ConcurrentHashMap<String, String>();

   public void showImageOrDefault(final ImageView imageView, final String imageUrl, final int resId){
	   // A blank URL only sets the fallback; a resId of 0 or less leaves the view as it is.
	   if(imageUrl == null  || imageUrl.trim().equals("")){
		   if(resId > 0)
               imageView.setImageResource(resId);
		   return; 
	   }
	   Bitmap b = ImageCache.getBitmap(imageUrl);
	   if(b != null){
		   imageView.setTag(imageUrl);
		   imageView.setImageBitmap(b);
	   }else{
          // The tag is set before any async work. A late download result is then applied only if
          // the view still wants this URL, as when a list row is reused.
          imageView.setTag(imageUrl);
          final ImageInfo g_value=new ImageInfo(imageUrl);
		  try{
			  Bitmap bitmap = FileService.getImage(g_value, context);
			  if(bitmap != null){
				  ImageCache.putBitmap(imageUrl, bitmap);
				  imageView.setImageBitmap(bitmap);
				  return;
			  } 
		  }catch(Exception e){
			  if (Log.E)
				  Log.e("ImageControlHelp showImage", e.toString());
		  }
		  // Shown while the download runs.
		  if(resId > 0)
              imageView.setImageResource(resId);
		  // For a URL already downloading, no new thread starts. The running download updates only
		  // the view that started it, so this view keeps the placeholder.
		  if(sDownloadingSet.contains(imageUrl)){
			  System.out.println("***************888"+imageUrl);
		  }else{
			  sDownloadingSet.put(imageUrl, imageUrl);
			  Thread thread=new Thread(new Runnable(){   
				     public void run() {
						Bitmap temp=returnBitMap(g_value);
						// Released before the result is checked, so a failed download can be
						// retried by the next call.
						sDownloadingSet.remove(imageUrl);
						if(temp != null){
							ImageCache.putBitmap(imageUrl, temp);
							handler.post(new Runnable(){
								   	@Override
		                          	public void run() {
		                          		// Skips the result if the view was tagged with another URL
		                          		// in the meantime.
		                          		if (imageView.getTag() != null && imageView.getTag().equals(imageUrl))
		                          			imageView.setImageBitmap(temp);
		                          	}
								   });
						}else{
							handler.post(new Runnable(){
								   	@Override
		                          	public void run() {
		                          		if(resId > 0)
		                                    imageView.setImageResource(resId);
		                          	}
								   });
						}
							
					} 
			  });
			  thread.start();
			     
                 
               
		  }
		  
	   }
	   
   } 
   /**
    * The cache key is the path itself. On a miss the file is read through FileService, and any
    * failure leaves the view unchanged.
    */
   public static void showLocalImage(final ImageView imageView, final String file_path ,Context c){
	   if(file_path == null  || file_path.trim().equals("")){
		   
		   return; 
	   }
	   Bitmap b = ImageCache.getBitmap(file_path);
	   if(b != null){
		   imageView.setImageBitmap(b);
		   return;
	   }else{
		   try{
			    Bitmap bitmap = FileService.getImage(file_path);
				  if(bitmap != null){
					  ImageCache.putBitmap(file_path, bitmap);
					  imageView.setImageBitmap(bitmap);
					   return;
				  }
 
		  }catch(Exception e){
			  if (Log.E)
				  Log.e("ImageControlHelp showLocalImage", e.toString());
		  }
	   } 
	   return; 
	   
   } 
   public static void showLocalThumbImage(final ImageView imageView, final String file_path){
	   if(file_path == null  || file_path.trim().equals("")){
		   
		   return; 
	   }
	   // The thumb suffix keeps the 160 by 160 thumbnail apart from a full-size entry for the same
	   // path; for example, a.jpg is cached as a.jpgthumb.
	   Bitmap b = ImageCache.getBitmap(file_path+"thumb");
	   if(b != null){
		   imageView.setImageBitmap(b);
		   return;
	   }else{
		   try{
			    Bitmap bitmap = ImageUtils.decodeScaleImage(file_path, 160, 160);
				  if(bitmap != null){
					  ImageCache.putBitmap(file_path+"thumb", bitmap);
					  imageView.setImageBitmap(bitmap);
					   return;
				  }

		  }catch(Exception e){
			  if (Log.E)
				  Log.e("ImageControlHelp showLocalThumbImage", e.toString());
		  }
	   } 
	   return; 
   } 
   /**
    * Follows the same cache, disk and network order as showImageOrDefault but sets a background.
    * There is no tag check or download tracking, so each cache miss starts a new thread and each
    * finished download sets the background. A failed download leaves the background unchanged.
    */
   public void showImage(final View bg,final String imageUrl){
	   if(imageUrl == null  || imageUrl.trim().equals(""))
		   return; 
	   Bitmap bitmap = ImageCache.getBitmap(imageUrl);
	   if(bitmap != null){
		   if (Build.VERSION.SDK_INT > 10) {
			   bg.setBackground(new BitmapDrawable(bg.getResources(), bitmap));
		   } else {
			   bg.setBackgroundDrawable(new BitmapDrawable(bg.getResources(), bitmap));
		   }
	   }else{
          final ImageInfo g_value=new ImageInfo(imageUrl);
		  try{
			  bitmap = FileService.getImage(g_value, context);
			  if(bitmap != null){
				  ImageCache.putBitmap(imageUrl, bitmap);
				  if (Build.VERSION.SDK_INT > 10) {
					   bg.setBackground(new BitmapDrawable(bg.getResources(), bitmap));
				   } else {
					   bg.setBackgroundDrawable(new BitmapDrawable(bg.getResources(), bitmap));
				   }
				  return;
			  }
		  }catch(Exception e){
			  if (Log.E)
				  Log.e("ImageControlHelp showImage", e.toString());
		  }
		  Thread thread=new Thread(new Runnable(){   
			     public void run() {
					Bitmap temp=returnBitMap(g_value);
					if(temp != null){
						ImageCache.putBitmap(imageUrl, temp);
						handler.post(new Runnable(){
							   	@Override
	                          	public void run() {
	                          		if (Build.VERSION.SDK_INT > 10) {
	                          			 bg.setBackground(new BitmapDrawable(bg.getResources(), temp));
	                          		 } else {
	                          			 bg.setBackgroundDrawable(new BitmapDrawable(bg.getResources(), temp));
	                          		 }
	                          	}
							   });
					}
						
				} 
		  });
		  thread.start();
		  
	   }
	   
   } 

    /**
     * Width and height scale independently, so the aspect ratio changes unless the target is
     * proportional. For example, 200x100 to 100x100 gives factors 0.5 and 1.0.
     */
    protected Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {  
    	  int width = bm.getWidth();  
    	  int height = bm.getHeight();  
    	  //计算缩放比例  
    	  float scaleWidth = ((float) newWidth) / width;  
    	  float scaleHeight = ((float) newHeight) / height;  
    	  //取得想要缩放的matrix参数 
    	  Matrix matrix = new Matrix();  
    	  matrix.postScale(scaleWidth, scaleHeight);  
    	  //得到新的图片   
    	  return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);  
    	} 
   /**
    * Buffers the whole response in memory, then decodes it. Returns null if any step throws or the
    * bytes are not a decodable image. Nothing is cached here.
    */
   public Bitmap downloadImageWithUrl(String imgUrl) {
       URL url ;
       InputStream inStream=null;
       ByteArrayOutputStream outStream = new ByteArrayOutputStream();
       byte[] buffer = new byte[1024*16];
       try {
           url = new URL(imgUrl);
           if (null!=url) {
               inStream=url.openStream();
               if (null!=inStream) {
                   int len;
                   while (-1!=(len=inStream.read(buffer))) {
                       outStream.write(buffer, 0, len);
                   }
                   Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(outStream.toByteArray(), 0, outStream.size());
                   inStream.close();
                   outStream.close();
                   return bitmap;
               }
           }
       } catch (Exception e) {
           try {
               if (null!=inStream) {
                   inStream.close();
               }
               if (null!=outStream) {
                   outStream.close();
               }
           } catch (Exception e1) {
           }
           Log.e("ImageControlHelp.downloadImageWithUrl", e.toString());
       }
       return null;
   }

   /**
    * Returns null on a malformed URL or on any IOException.
    */
   public Bitmap returnBitMap(final ImageInfo g ) {
       URL myFileUrl = null;
       Bitmap bitmap = null;
       final String url = g.getUrl();
       try {
           myFileUrl = new URL(url);
       } catch (MalformedURLException e) {
           return bitmap;
       }
       try {
           HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
           conn.setDoInput(true);
           conn.connect();
           InputStream is = conn.getInputStream();
           // With external storage, the stream is saved through FileService and read back, so
           // later FileService.getImage lookups find it on disk. Otherwise it is decoded straight
           // from the stream and kept only in the memory cache by callers.
           if (FileService.externalMemoryAvailable()) {
               FileService.saveImage(g, is, context);
               bitmap = FileService.getImage(g, context);
           } else {
               bitmap = BitmapFactory.decodeStream(is);
           }
           if (is != null) {
               is.close();
           }
       } catch (IOException e) {
       }
       return bitmap;
   }
}
