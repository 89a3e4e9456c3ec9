package hk.com.lanberel.quote;

import android.content.Context;
import android.os.Environment;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.xml.model.product_master_response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.core.Persister;

/**
 * singleton store product master xml to local file system
 *
 */
public class ProductMasterCache {

	private static String cachePrefix = "product_master";
	volatile static ProductMasterCache instance = null;

	public static ProductMasterCache getInstance() {
		if (instance == null) {
			synchronized (ProductMasterCache.class) {
				if (instance == null) {
					instance = new ProductMasterCache();
				}
			}
		}
		return instance;
	}

	/**
	 * is external storage writeable
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * is external storage readable
	 */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public File getCacheDirectory() {
		File rootPath = null;
		try {
			Context context = ExtendedApplication.getAppContext();
			if(isExternalStorageWritable()) {
				rootPath = context.getExternalCacheDir();
			} else {
				rootPath = context.getCacheDir();
			}
		} catch (Exception e) {
		}
		return rootPath;
	}

	/**
	 * delete all product master files from the cache directory
	 */
	public final void clearAllProductMasterCache() {
		try {
			String prefix = cachePrefix;
			File dir = this.getCacheDirectory();
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().contains(prefix)) { // check prefix
					StringBuilder sb = new StringBuilder();
					sb.append(cachePrefix).append(" clearAllProductMasterCache : ");
					sb.append(files[i].getName());
					files[i].delete();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * save the product master xml to a local file named by today's date use Persister and File
	 * 
	 * @param response
	 * @param lang
	 */
	public final void saveProductMaster(product_master_response response, String lang) {
		String filename = String.format("%s_%s", cachePrefix, lang);
		try {
			String nowDate = AppUtil.getCurrentDateString();
			filename += "_" + nowDate + ".xml";

			Persister mySerializer = new Persister();
			File myXMLFile = new File(this.getCacheDirectory(), filename);
			mySerializer.write(response, myXMLFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * load the product master and check the date is expire or not.
	 * @param lang
	 * @return product_master_response if no cache then null
	 */
	public final product_master_response loadProductMaster(String lang) {
		// clear the older file
		try {
			String prefix = cachePrefix;

			String nowDate = AppUtil.getCurrentDateString();
			File dir = this.getCacheDirectory();
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if( files[i].getName().contains(prefix) ) { // check prefix
					if(!files[i].getName().contains(nowDate)) {
						StringBuilder sb = new StringBuilder();
						sb.append(cachePrefix).append(" clearAllProductMasterCache : ");
						sb.append(files[i].getName());
						files[i].delete();
					}
				}
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
		// load
		try {
			String filename = String.format("%s_%s", cachePrefix, lang);
			product_master_response response = (product_master_response) this.readCacheFile(
					filename, product_master_response.class);
			return response;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * read xml file with Persister
	 * @param prefix
	 * @param classType
	 * @return the read object, or null on failure
	 */
	private Object readCacheFile(String prefix, Class classType) {
		try {
			Persister mySerializer = new Persister();
			String nowDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date().getTime());
			String filename = prefix+"_" + nowDate + ".xml";
			File myXMLFile = new File(this.getCacheDirectory(), filename);
			Object res = mySerializer.read(classType, myXMLFile);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
