/*
 * Gives the app read access to a bundled SQLite catalogue of car brands, series, models and
 * regions through one shared helper. getInstance creates that helper and, on every call, checks
 * the database file under the app's files directory, copying the packaged asset there when the
 * file is missing or will not open. Each query method opens a readable database, walks a cursor,
 * fills beans and closes the cursor. upDataBase closes the shared helper before overwriting the
 * file with an update, so the next getInstance reopens the new data. Several search methods take a
 * raw SQL condition string from the caller and splice it into their WHERE clauses.
 */
package cn.com.dordevel.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.CarModelsTypeBean;
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.beans.CarSeriesTypeBean;
import cn.com.dordevel.beans.CarSubBrandBean;
import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.beans.ContrastCarBean;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.beans.InquiryProvinceBean;
import cn.com.dordevel.beans.QueryCarSeriesBean;
import cn.com.dordevel.beans.RequirementResultModelsBean;
import cn.com.dordevel.data.ContrastModelData;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Instances exist only through getInstance; the private constructor fixes the database path under
 * the app's files directory.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Used both for the packaged asset opened in copyDataBase and for the file written under
	 * getDBDir, so the two names must stay equal.
	 */
	public static final String DBFileName = "autodata.db";
	/**
	 * Passed to SQLiteOpenHelper; because onCreate and onUpgrade are empty, this number triggers
	 * no schema change from this class.
	 */
	private static final int DB_VERSION = 1;
	private static final String TBL_NAME_BRANDS = "brands";
	private static final String BRANDS_COLUMN_ID = "id";
	private static final String BRANDS_COLUMN_NAME = "name";
	private static final String BRANDS_COLUMN_LOGO = "logo";
	private static final String BRANDS_COLUMN_PINYIN= "pinyin";
	private static final String BRANDS_COLUMN_ON_SALES_CNT = "sales_cnt";
	private static final String BRANDS_COLUMN_ANCESTRY="ancestry";
	private static final String TBL_NAME_SERIES = "series";
	private static final String SERIES_COLUMN_ID = "id";
	private static final String SERIES_COLUMN_BRAND_ID = "brand_id";
	private static final String SERIES_COLUMN_NAME = "name";
	private static final String SERIES_COLUMN_LOGO = "logo";
	private static final String SERIES_COLUMN_MIN_PRICE = "min_price";
	private static final String SERIES_COLUMN_MAX_PRICE = "max_price";
	private static final String TBL_NAME_MODELS = "models";
	private static final String MODELS_COLUMN_ID = "id";
	private static final String MODELS_COLUMN_BRAND_ID = "brand_id";
	private static final String MODELS_COLUMN_SERIES_ID = "series_id";
	private static final String MODELS_COLUMN_YEAR = "year";
	private static final String	MODELS_COLUMN_NAME = "name";
	private static final String MODELS_COLUMN_PRICE = "price";
	private static final String MODELS_COLUMN_COUNTRY="country";
	private static final String MODELS_COLUMN_FUEL="fuel";
	private static final String MODELS_COLUMN_LEVEL="level";
	private static final String	MODELS_COLUMN_TRANSMISSION = "transmission";
	private static final String MODELS_COLUMN_SPEED = "speed";
	private static final String MODELS_COLUMN_SEATS = "seats";
	private static final String MODELS_COLUMN_VOLUME="volume";
	private static final String MODELS_COLUMN_ENGINE = "engine";
	private static final String MODELS_COLUMN_DRIVE_WAY = "drive_way";
	private static final String MODELS_COLUMN_CHIRLD_SEAT = "chirld_seat";
	private static final String MODELS_COLUMN_PRESSURE_TEST = "pressure_test";
	private static final String MODELS_COLUMN_KEYLESS_START = "keyless_start";
	private static final String MODELS_COLUMN_GPS = "gps";
	private static final String MODELS_COLUMN_ESP = "esp";
	private static final String MODELS_COLUMN_UPSLOPE_AUXILIARY = "upslope_auxiliary";
	private static final String MODELS_COLUMN_VISTA_SUNROOF = "vista_sunroof";
	private static final String MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS = "daytime_driving_lights";
	private static final String MODELS_COLUMN_CRUISE_CONTROL = "cruise_control";
	private static final String MODELS_COLUMN_PARKING_ASSIST = "parking_assist";
	private static final String MODELS_COLUMN_LEATHER_SEAT = "leather_seat";
	private static final String MODELS_COLUMN_AUTO_AIR = "auto_air";
	private static final String TBL_NAME_REGIONS = "regions";
	private static final String REGIONS_COLUMN_ID = "id";
	private static final String REGIONS_COLUMN_NAME = "name";
	private static final String REGIONS_COLUMN_CODE = "code";
	private static final String REGIONS_COLUMN_ANCESTRY = "ancestry";
	private static final String REGIONS_COLUMN_ANCESTRY_DEPTH = "ancestry_depth";
	private static final String REGIONS_COLUMN_LETTER = "letter";
	private static final String REGIONS_COLUMN_SORT = "sort";
	private static final String REGIONS_COLUMN_IS_CAPITAL = "is_capital"; 
	/**
	 * The three on-sale constants name the same column in the brands, models and series tables;
	 * queries test it against 1 to hide items that are off sale.
	 */
	private static final String BRANDS_COLUMN_ON_SALE = "on_sale";
	private static final String MODELS_COLUMN_ON_SALE = "on_sale";
	private static final String SERIES_COLUMN_ON_SALE = "on_sale";
	/**
	 * Sorted ascending in getSubBrands ahead of pinyin, so rows with the lower value come first.
	 */
	private static final String BRANDS_COLUMN_IS_IMPORTED = "is_imported";
	
	/**
	 * Column list for the SELECT * queries.
	 */
	private static final String[] ALL_COLUMNS = {"*"};
	/**
	 * Column list for requirementModelsCount, whose cursor holds a single value read at index 0.
	 */
	private static final String[] ALL_COLUMNS_COUNT = {"COUNT(*)"};
	private static final String[] BRANDS_COLUMNS = {BRANDS_COLUMN_ID,BRANDS_COLUMN_NAME,BRANDS_COLUMN_LOGO,BRANDS_COLUMN_PINYIN,BRANDS_COLUMN_ON_SALES_CNT};
	private static final String[] SUBBRANDS_COLUMNS = {BRANDS_COLUMN_ID,BRANDS_COLUMN_NAME};
	private static final String[] SERIES_COLUMNS = {SERIES_COLUMN_ID,SERIES_COLUMN_BRAND_ID,SERIES_COLUMN_NAME,SERIES_COLUMN_LOGO,SERIES_COLUMN_MIN_PRICE,SERIES_COLUMN_MAX_PRICE};
	/**
	 * Full list of model columns read by the single-model and per-series model loaders; a name
	 * missing from the models table makes those queries fail.
	 */
	private static final String[] MODELS_COLUMNS = {MODELS_COLUMN_ID,MODELS_COLUMN_BRAND_ID,MODELS_COLUMN_SERIES_ID,
		MODELS_COLUMN_YEAR,MODELS_COLUMN_NAME,MODELS_COLUMN_PRICE,MODELS_COLUMN_COUNTRY,MODELS_COLUMN_FUEL,MODELS_COLUMN_LEVEL,
		MODELS_COLUMN_TRANSMISSION,MODELS_COLUMN_SPEED,MODELS_COLUMN_SEATS,MODELS_COLUMN_VOLUME,MODELS_COLUMN_ENGINE,
		MODELS_COLUMN_DRIVE_WAY,MODELS_COLUMN_CHIRLD_SEAT,MODELS_COLUMN_PRESSURE_TEST,MODELS_COLUMN_KEYLESS_START,
		MODELS_COLUMN_GPS,MODELS_COLUMN_ESP,MODELS_COLUMN_UPSLOPE_AUXILIARY,MODELS_COLUMN_VISTA_SUNROOF,
		MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS,MODELS_COLUMN_CRUISE_CONTROL,MODELS_COLUMN_PARKING_ASSIST,
		MODELS_COLUMN_LEATHER_SEAT,MODELS_COLUMN_AUTO_AIR};
    
	/**
	 * Shared helper, set under lock in getInstance and cleared by closeDBHelper.
	 */
	private static DBHelper INSTANCE = null;
	private static Object lock = new Object();
	/**
	 * Kept for asset access, path building and reaching the application object in getModelsByIds.
	 */
	private Context myContext = null;
    
	/**
	 * Name of the update archive that upDataBase looks for in the database directory.
	 */
	public static final String DBUpFileName = "car_db_update.zip";
	/**
	 * Directory the update's database file is read from; built once when the class loads from
	 * GlobalVariable.cacheDir, so later changes to that value do not reach it.
	 */
	public static final String TempDBUpDir = GlobalVariable.cacheDir + "DB" + File.separator + "temp" + File.separator;
	
	private DBHelper(Context c) {
		// The name handed to SQLiteOpenHelper is a full path, so the database lives in the app's
		// files directory rather than the default databases directory.
		super(c, getDBDir(c) + DBFileName, null, DB_VERSION);
		myContext = c;
	}
	
	/**
	 * Returns the shared helper, creating it under lock with a second null check so two racing
	 * threads build only one. The context given on the first call is the one kept; contexts passed
	 * later are ignored.
	 */
	public static DBHelper getInstance(Context c) {
		DBHelper helper = INSTANCE;
		if (helper == null) {
			synchronized (lock) {
				helper = INSTANCE;
				if (helper == null) {
					helper = new DBHelper(c);
					INSTANCE = helper;
				}
			}
		}
		// Runs on every call, not only at creation, so a database file removed since the last call
		// is restored from the asset before use. Exceptions are printed and swallowed, but the
		// Error thrown by createDataBase on a failed copy is not an Exception and passes out to
		// the caller.
		try {
			helper.createDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return helper;
	}
	
	/**
	 * Closes the open database and drops the shared instance so the next getInstance builds a
	 * fresh helper; upDataBase calls this before overwriting the file.
	 */
	public static void closeDBHelper(){
		if (INSTANCE != null){
			INSTANCE.close();
		}
		INSTANCE = null;
	}
	
	/**
	 * Synchronized on the helper so two threads cannot copy the asset over the same file at once.
	 * When checkDataBase reports the file absent or unopenable, the directory is created, any
	 * leftover file is removed and the asset is copied; an IOException in these steps becomes an
	 * Error with a fixed message.
	 */
	public synchronized void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			try {
				
				File df = new File(getDBDir(myContext));
				if (!df.exists()){
					df.mkdirs();
				}
				File dbf = new File(getDBDir(myContext) + DBFileName);
				// A file that exists at this point failed to open read-only, so it is deleted
				// before the fresh copy.
				if (dbf.exists()){
					dbf.delete();
				}
				copyDataBase();
			} catch (IOException e) {
				throw new Error("数据库创建失败");
			}
		}
	}
	
	public static String getDBDir(Context c) {
		// Always ends with the separator so callers can append a file name directly.
		return c.getFilesDir() + File.separator;
	}
	
	/**
	 * True only when the database file exists and opens read-only; a failed open is printed and
	 * counts as absent. The probe connection is closed at once so it does not keep the file open.
	 */
	public boolean checkDataBase() {
		boolean b = false;
		File dbf = new File(getDBDir(myContext) + DBFileName);
		if (dbf.exists()){
			SQLiteDatabase checkDB = null;
			try {
				checkDB = SQLiteDatabase.openDatabase(getDBDir(myContext) + DBFileName, null, SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			if (checkDB != null) {
				checkDB.close();
			}
			b = ((checkDB == null) ? false : true);
		}
		
		return b;
	}
	
	/**
	 * Overwrites the database path with the packaged asset; the target directory must already
	 * exist, which createDataBase ensures before calling this.
	 */
	public void copyDataBase() throws IOException {
		// The bundled asset has the same name as the database file. It is copied byte for byte
		// over the target path, and both streams are closed whether or not the copy succeeds.
		InputStream myInput = myContext.getAssets().open(DBFileName);
		
		String outFileName = getDBDir(myContext) + DBFileName;
		OutputStream myOutput;
		try {
			// If the output file cannot be opened, the input stream is closed here before the
			// exception is rethrown.
			myOutput = new FileOutputStream(outFileName);
		} catch (IOException e) {
			myInput.close();
			throw e;
		}
		// A false result from the stream helper becomes an IOException naming the target path,
		// which createDataBase in turn converts to an Error.
		if (!IOExtUtils.writeOutputStream(myOutput, myInput)) {
			throw new IOException("copy fail: " + outFileName);
		}
	}
	
	/**
	 * Applies a pending update: the shared helper is closed first so no open connection holds the
	 * old file. If the archive exists, the first entry name inside it picks the file under
	 * TempDBUpDir that is copied over the database; this method reads only entry names, so that
	 * file must already be present there. Any failure, including an archive with no entries, is
	 * printed and leaves the archive in place.
	 */
	public static void upDataBase(Context mContext){
		closeDBHelper();
		File dbupf = new File(getDBDir(mContext) + DBUpFileName);
		try {
			if (dbupf.exists()) {
				//zip file 
				List<String> els = ZipUtils.getEntriesNames(dbupf);
				// Only the first entry name is used; any further entries are ignored.
				String upDbName = els.get(0);
				FileUtil.saveLog(upDbName);
				File upDb = new File(TempDBUpDir + upDbName);
				// Copies the extracted file over the live database path while no helper is open.
				Util.copyFile(TempDBUpDir + upDbName, getDBDir(mContext) + DBFileName);
				// The archive and the extracted file are deleted only after the copy step returns,
				// so a failure before this point leaves both in place.
				dbupf.delete();
				upDb.delete();
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Left empty: the schema and data come from the copied asset, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	/**
	 * Left empty, so a version change runs no migration; new data arrives by replacing the file
	 * through upDataBase.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Returns the regions shown as cities, ordered by letter and then by sort. A row is kept when
	 * it is at depth 2, or at depth 1 and flagged capital; for example a depth-1 row with
	 * is_capital 1 is kept as a city, while a depth-1 row with is_capital 0 is left out.
	 */
	public List<CityBean> getCities() {
		List<CityBean> cityList = new ArrayList<CityBean>();
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = ALL_COLUMNS;
		Cursor c = db.query(TBL_NAME_REGIONS, columns, null, null, null, null,REGIONS_COLUMN_LETTER+" ASC,"+REGIONS_COLUMN_SORT+" ASC");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					CityBean city=new CityBean();
					city.setId(c.getInt(c.getColumnIndex(REGIONS_COLUMN_ID)));
					city.setName(c.getString(c.getColumnIndex(REGIONS_COLUMN_NAME)));
					city.setCode(c.getString(c.getColumnIndex(REGIONS_COLUMN_CODE)));
					city.setAncetry(c.getString(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY)));
					city.setAncetry_depth(c.getInt(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY_DEPTH)));
					city.setLetter(c.getString(c.getColumnIndex(REGIONS_COLUMN_LETTER)));
					city.setIs_capital(c.getInt(c.getColumnIndex(REGIONS_COLUMN_IS_CAPITAL)));
					if (city.getAncetry_depth()==2 || (city.getAncetry_depth()==1 && city.getIs_capital()==1)){
						cityList.add(city);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return cityList;
	}
	
	/**
	 * Builds a two-level list: a leading group holding the depth-1 capital rows, followed by one
	 * entry per other depth-1 row with its cities. Rows are read in sort order and every deeper
	 * row goes into the city list of the most recent province, so that order must place each
	 * province before its own cities.
	 */
	public List<InquiryProvinceBean> getProvinceAndCities() {
		List<InquiryProvinceBean> lsit=new ArrayList<InquiryProvinceBean>();
		InquiryProvinceBean hotProvinceBean=new InquiryProvinceBean();
		List<InquiryCityBean> hotCityList=new ArrayList<InquiryCityBean>();
		// Label of the leading group that collects the depth-1 capital rows.
		hotProvinceBean.setName("直辖市");
		List<InquiryProvinceBean> dlist=new ArrayList<InquiryProvinceBean>();
		List<InquiryCityBean> clist=null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = ALL_COLUMNS;
		Cursor c = db.query(TBL_NAME_REGIONS, columns, null, null, null, null,REGIONS_COLUMN_SORT+" ASC");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					int id=c.getInt(c.getColumnIndex(REGIONS_COLUMN_ID));
					String name=c.getString(c.getColumnIndex(REGIONS_COLUMN_NAME));
					String code=c.getString(c.getColumnIndex(REGIONS_COLUMN_CODE));
					String ancetry=c.getString(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY));
					int ancetryDepth=c.getInt(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY_DEPTH));
					String letter=c.getString(c.getColumnIndex(REGIONS_COLUMN_LETTER));
					int isCapital=c.getInt(c.getColumnIndex(REGIONS_COLUMN_IS_CAPITAL));
					if (ancetryDepth==1 && isCapital==1){//像北京、上海等直辖市
						InquiryCityBean cityBean=new InquiryCityBean();
						cityBean.setName(name);
						cityBean.setId(String.valueOf(id));
						hotCityList.add(cityBean);
					}else{
						if (ancetryDepth==1){//一级目录代表是省份
							InquiryProvinceBean d=new InquiryProvinceBean();
							d.setId(id);
							d.setName(name);
							// Starting a new list here means the following city rows attach to
							// this province until the next province row appears.
							clist=new ArrayList<InquiryCityBean>();
							d.setCities(clist);
							dlist.add(d);
						}else{//二级目录代表是城市
							InquiryCityBean city=new InquiryCityBean();
							city.setName(name);
							city.setId(String.valueOf(id));
							clist.add(city);
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		//构建热门城市信息
		ArrayList<InquiryCityBean> rList=new ArrayList<InquiryCityBean>();
		// Keyed by name, so two capital rows with the same name leave only the later one.
		HashMap<String, InquiryCityBean> hMap=new HashMap<String, InquiryCityBean>();
		for (InquiryCityBean entry : hotCityList) {
			hMap.put(entry.getName(), entry);
		}
		// Four fixed names are taken out first in this order, so they lead the group whatever
		// their sort values.
		if (hMap.containsKey("北京")){
			rList.add(hMap.get("北京"));
			hMap.remove("北京");
		}
		if (hMap.containsKey("上海")){
			rList.add(hMap.get("上海"));
			hMap.remove("上海");
		}
		if (hMap.containsKey("天津")){
			rList.add(hMap.get("天津"));
			hMap.remove("天津");
		}
		if (hMap.containsKey("重庆")){
			rList.add(hMap.get("重庆"));
			hMap.remove("重庆");
		}
		// Any remaining capital rows follow in HashMap iteration order, which does not follow the
		// sort column.
		if (hMap != null && hMap.size()>0){
			Iterator it = hMap.entrySet().iterator();
		    while(it.hasNext()){
		    	Map.Entry<String, InquiryCityBean> entry = (Map.Entry<String, InquiryCityBean>) it.next();
		    	rList.add(entry.getValue());
		    }
		}
		
		hotProvinceBean.setCities(rList);
		// The capital group is always first, even when it holds no cities, followed by the
		// provinces in sort order.
		lsit.add(hotProvinceBean);
		lsit.addAll(dlist);
		return lsit;
	}
	
	/**
	 * Lists top-level brands (ancestry 0) that are on sale, ordered by pinyin.
	 */
	public List<CarBrandBean> getBrands() {
		List<CarBrandBean> carBrands = new ArrayList<CarBrandBean>();
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = ALL_COLUMNS;
		String selection = BRANDS_COLUMN_ANCESTRY+" = 0 And "+BRANDS_COLUMN_ON_SALE+" = 1";
		Cursor c = db.query(TBL_NAME_BRANDS, columns, selection, null, null, null, BRANDS_COLUMN_PINYIN + " ASC");
		if (c != null) {
			// Logs the cursor's string form before the rows are read.
			FileUtil.saveLog(c.toString());
			if (c.moveToFirst()) {
				do {
					CarBrandBean carBrandBean=new CarBrandBean();
					carBrandBean.setId(c.getInt(c.getColumnIndex(BRANDS_COLUMN_ID))+"");
					carBrandBean.setName(c.getString(c.getColumnIndex(BRANDS_COLUMN_NAME)));
					carBrandBean.setLogo(c.getString(c.getColumnIndex(BRANDS_COLUMN_LOGO)));
					carBrandBean.setPinyin(c.getString(c.getColumnIndex(BRANDS_COLUMN_PINYIN)));
					// A sales count that cannot be read falls back to 0 instead of failing the
					// whole list.
					try {
						carBrandBean.setSales_cnt(c.getInt(c.getColumnIndex(BRANDS_COLUMN_ON_SALES_CNT)));
					}catch (Exception e) {
						carBrandBean.setSales_cnt(0);
					}
					carBrands.add(carBrandBean);
				} while (c.moveToNext());
			}
			c.close();
		}
		return carBrands;
	}

	/**
	 * Returns on-sale brands whose ancestry equals the given id, with only id and name filled. An
	 * empty or null id returns an empty list without touching the database.
	 */
	public List<CarSubBrandBean> getSubBrands(String ancestryId) {
		List<CarSubBrandBean> carSubBrands = new ArrayList<CarSubBrandBean>();
		if(StringUtils.isNotEmpty(ancestryId)){
			SQLiteDatabase db = getReadableDatabase();
			String[] columns = SUBBRANDS_COLUMNS;
			String selection = BRANDS_COLUMN_ANCESTRY + " = ? AND "+BRANDS_COLUMN_ON_SALE+" = 1";
			Cursor c = db.query(TBL_NAME_BRANDS, columns, selection, new String[]{ancestryId}, null, null, BRANDS_COLUMN_IS_IMPORTED +" ASC ,"+BRANDS_COLUMN_PINYIN + " ASC" );
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						CarSubBrandBean carSubBrandBean=new CarSubBrandBean();
						carSubBrandBean.setId(c.getInt(c.getColumnIndex(BRANDS_COLUMN_ID))+"");
						carSubBrandBean.setName(c.getString(c.getColumnIndex(BRANDS_COLUMN_NAME)));
						carSubBrands.add(carSubBrandBean);
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		return carSubBrands;
	}
	
	/**
	 * Returns on-sale series of every on-sale brand whose ancestry is the given id, joining brands
	 * and series on series.brand_id = brands.id; the id therefore names the parent brand, not the
	 * brand that owns each series. Ordering by brand_id keeps the series of one sub-brand
	 * together. An empty or null id gives an empty list.
	 */
	public List<CarSeriesBean> getSeries(String brandId) {
		List<CarSeriesBean> carSeries = new ArrayList<CarSeriesBean>();
		if(StringUtils.isNotEmpty(brandId)){
			SQLiteDatabase db = getReadableDatabase();
			String[] columns = ALL_COLUMNS;
			String selection = "brands."+BRANDS_COLUMN_ANCESTRY +"= ? AND series."+SERIES_COLUMN_BRAND_ID +"=brands."+BRANDS_COLUMN_ID
					+" AND brands."+BRANDS_COLUMN_ON_SALE +"= 1 AND series."+SERIES_COLUMN_ON_SALE+"= 1";
			Cursor c = db.query("brands,series", columns, selection, new String[]{brandId}, null, null, SERIES_COLUMN_BRAND_ID + " ASC");
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						CarSeriesTypeBean carSeriesBean= new CarSeriesTypeBean();
						carSeriesBean.setId(c.getInt(c.getColumnIndex(SERIES_COLUMN_ID))+"");
						carSeriesBean.setBrand_id(c.getInt(c.getColumnIndex(SERIES_COLUMN_BRAND_ID))+"");
						carSeriesBean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
						carSeriesBean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
						// Prices go through getDouble and string concatenation, so a stored 12
						// becomes the text "12.0".
						carSeriesBean.setMin_price(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE))+"");
						carSeriesBean.setMax_price(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE))+"");
						carSeries.add(carSeriesBean);
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		return carSeries;
	}
	
	/**
	 * Finds on-sale series of on-sale brands whose name contains the text, bound as a parameter
	 * inside % wildcards; % or _ in the input still act as wildcards. The brand name is aliased
	 * brand_name so it does not clash with the series name column.
	 */
	public List<QueryCarSeriesBean> queryCarSeries(String selection) {
		List<QueryCarSeriesBean> list = new ArrayList<QueryCarSeriesBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select b.id,a.name brand_name,b.name name ,b.min_price,b.max_price,b.logo logo from brands a, series b where b.name like ? and a.id = b.brand_id and a.on_sale=1 and b.on_sale=1", new String[]{"%"+selection+"%"});
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					QueryCarSeriesBean bean = new QueryCarSeriesBean();
					bean.setId(c.getInt(c.getColumnIndex(SERIES_COLUMN_ID))+"");
					bean.setBrand_name(c.getString(c.getColumnIndex("brand_name")));
					bean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
					// Prices pass through Util.formatNumber with both digit arguments 2 before
					// being stored as text.
					bean.setMax_price(Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE)), 2, 2)+"");
					bean.setMin_price(Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE)), 2, 2)+"");
					bean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
					list.add(bean);
				}while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Loads one series with its brand name by series id; returns null when no row matches or when
	 * either the series or its brand is off sale. Only the first row is read.
	 */
	public QueryCarSeriesBean queryCarSeriesById(String id) {
		QueryCarSeriesBean bean = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select b.id,a.name brand_name,b.name name ,b.min_price,b.max_price,b.logo logo from brands a, series b where b.id = ? and a.id = b.brand_id and a.on_sale=1 and b.on_sale=1", new String[]{id});
		if (c != null) {
			if (c.moveToFirst()) {
				bean = new QueryCarSeriesBean();
				bean.setId(c.getInt(c.getColumnIndex(SERIES_COLUMN_ID))+"");
				bean.setBrand_name(c.getString(c.getColumnIndex("brand_name")));
				bean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
				bean.setMax_price(Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE)), 2, 2)+"");
				bean.setMin_price(Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE)), 2, 2)+"");
				bean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
			}
			c.close();
		}
		return bean;
	}
	
	/**
	 * 查询单个型号信息
	 * @param modelId
	 * @return
	 */
	public CarModelsBean getCarModelById(String modelId) {
		// Returns null when no model has the id; on_sale is not checked, so off-sale models are
		// still found. Speed is read as a string here, while getModels and getModel read it as an
		// int and convert it.
		CarModelsBean bean=null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = MODELS_COLUMNS;
		String selection = MODELS_COLUMN_ID + "= ?";
		Cursor c = db.query(TBL_NAME_MODELS, columns, selection, new String[]{modelId}, null, null, null);
		if (c.moveToFirst()) {
			bean= new CarModelsBean();
			bean.setId(c.getInt(c.getColumnIndex(MODELS_COLUMN_ID))+"");
			bean.setBrand_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID))+"");
			bean.setSeries_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID))+"");
			bean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
			bean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
			bean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
			bean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
			bean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
			bean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
			bean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
			bean.setSpeed(c.getString(c.getColumnIndex(MODELS_COLUMN_SPEED)));
			bean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
			bean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
			bean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
			bean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
			bean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
			bean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
			bean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
			bean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
			bean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
			bean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
			bean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
			bean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
			bean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
			bean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
			bean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
			bean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));
		}
		c.close();
		return bean;
	}
	
	/**
	 * Loads the models whose ids appear in a comma-separated list and returns them in the order
	 * the ids were given. Each entry also carries its series logo, name and id, plus a checked
	 * flag taken from the app-wide comparison selection.
	 */
	public List<ContrastCarBean> getModelsByIds(String str) {
		List<ContrastCarBean> list = new ArrayList<ContrastCarBean>();
		SQLiteDatabase db = getReadableDatabase();
		String[] inIds = StringUtils.split(str, ",");
		if (inIds == null) {
			inIds = new String[0];
		}
		// One ? per id keeps the values bound rather than spliced: for "3, 7" this builds "?,?"
		// with the trimmed arguments "3" and "7".
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < inIds.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			inIds[i] = inIds[i].trim();
		}
		// Both tables have id and name columns, so the row is read by position 0 to 6 below
		// instead of by getColumnIndex.
		Cursor c = db.rawQuery("select m.id, m.name ," +
				"m.price ,m.year,s.logo, s.name,s.id from models m ,series s where m.id in ( "+placeholders.toString()+" ) and m.series_id = s.id", inIds);
		Map<String, ContrastCarBean> map = null;
		if (c != null) {
			// The application object must be a GlobalVariable, or this cast throws.
			ContrastModelData contrastModelData=((GlobalVariable)myContext.getApplicationContext()).getContrastModelData();
			List<String> selectedModelIdList=contrastModelData.getSelectedModelIdList();
			map = new HashMap<String, ContrastCarBean>();
			if (c.moveToFirst()) {
				do {
					ContrastCarBean bean = new ContrastCarBean();
					bean.setModelsId(c.getString(0));
					bean.setModelsName(c.getString(1));
					bean.setPrice(c.getDouble(2));
					bean.setYear(c.getString(3));
					bean.setLogo(c.getString(4));
					bean.setSeriesName(c.getString(5));
					bean.setSeriesId(c.getString(6));
					// Marks models already chosen for comparison so the caller can show them as
					// checked.
					if (selectedModelIdList.contains(bean.getModelsId())){
						bean.setChecked(true);
					}
					map.put(bean.getModelsId(), bean);
				} while (c.moveToNext());
			}
			c.close();
		}
		// Rows arrive in the database's order; this pass reorders them to the input order and
		// skips ids with no row. An id listed twice adds the same bean twice.
		if (map != null && !map.isEmpty()) {
			String[] strIds = StringUtils.split(str, ",");
			for (String id : strIds) {
				if (map.containsKey(id.trim())) {
					list.add(map.get(id.trim()));
				} 
			}
		}
		return list;
	}
	
	/**
	 * 查询“价格”最实惠、“年款”最新的车型
	 * @param seriesId
	 * @return
	 */
	public CarModelsBean getTheNewestCarModel(String seriesId) {
		// Always returns a bean; when the series has no models its fields stay at their defaults.
		// The first row under year descending then price ascending is used, so among the latest
		// year the cheapest wins: 2014 at 15.0, 2014 at 12.0 and 2013 at 9.0 yield the 2014 model
		// at 12.0. on_sale is not filtered.
		CarModelsBean bean = new CarModelsBean();
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = MODELS_COLUMNS;
		String selection = MODELS_COLUMN_SERIES_ID + "= ?" ;
		Cursor c = db.query(TBL_NAME_MODELS, columns, selection, new String[]{seriesId}, null, null, MODELS_COLUMN_YEAR + " DESC ,"+MODELS_COLUMN_PRICE + " ASC");
		if (c.moveToFirst()) {
			bean.setId(c.getInt(c.getColumnIndex(MODELS_COLUMN_ID))+"");
			bean.setBrand_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID))+"");
			bean.setSeries_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID))+"");
			bean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
			bean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
			bean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
			bean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
			bean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
			bean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
			bean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
			bean.setSpeed(c.getString(c.getColumnIndex(MODELS_COLUMN_SPEED)));
			bean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
			bean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
			bean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
			bean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
			bean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
			bean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
			bean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
			bean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
			bean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
			bean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
			bean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
			bean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
			bean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
			bean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
			bean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
			bean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));
		}
		c.close();
		return bean;
	}
	
	/**
	 * Lists on-sale models of one series ordered by engine ascending, then newest year, then
	 * lowest price, so models sharing an engine sit together. Each row is built as a
	 * CarModelsTypeBean.
	 */
	public List<CarModelsBean> getModels(String seriesId) {
		List<CarModelsBean> carModels = new ArrayList<CarModelsBean>();
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = MODELS_COLUMNS;
		String selection = MODELS_COLUMN_SERIES_ID + "= ? AND "+MODELS_COLUMN_ON_SALE +"= 1";
		Cursor c = db.query(TBL_NAME_MODELS, columns, selection, new String[]{seriesId}, null, null, MODELS_COLUMN_ENGINE + " ASC,"+MODELS_COLUMN_YEAR + " DESC,"+MODELS_COLUMN_PRICE + " ASC");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					CarModelsTypeBean carModelsBean=new CarModelsTypeBean();
					carModelsBean.setId(c.getInt(c.getColumnIndex(MODELS_COLUMN_ID))+"");
					carModelsBean.setBrand_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID))+"");
					carModelsBean.setSeries_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID))+"");
					carModelsBean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
					carModelsBean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
					carModelsBean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
					carModelsBean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
					carModelsBean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
					carModelsBean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
					carModelsBean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
					carModelsBean.setSpeed(c.getInt(c.getColumnIndex(MODELS_COLUMN_SPEED))+"");
					carModelsBean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
					carModelsBean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
					carModelsBean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
					carModelsBean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
					carModelsBean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
					carModelsBean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
					carModelsBean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
					carModelsBean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
					carModelsBean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
					carModelsBean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
					carModelsBean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
					carModelsBean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
					carModelsBean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
					carModelsBean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
					carModelsBean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
					carModelsBean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));
					carModels.add(carModelsBean);
				} while (c.moveToNext());
			}
			c.close();
		}
		return carModels;
	}
	
	/**
	 * Returns a bean even when the id is unknown, with fields left at defaults, whereas
	 * getCarModelById returns null in that case. on_sale is not checked.
	 */
	public CarModelsBean getModel(String modelId) {
		CarModelsBean carModels = new CarModelsBean();
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = MODELS_COLUMNS;
		String selection = MODELS_COLUMN_ID + "= ?";
		Cursor c = db.query(TBL_NAME_MODELS, columns, selection, new String[]{modelId}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
					carModels.setId(c.getInt(c.getColumnIndex(MODELS_COLUMN_ID))+"");
					carModels.setBrand_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID))+"");
					carModels.setSeries_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID))+"");
					carModels.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
					carModels.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
					carModels.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
					carModels.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
					carModels.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
					carModels.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
					carModels.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
					carModels.setSpeed(c.getInt(c.getColumnIndex(MODELS_COLUMN_SPEED))+"");
					carModels.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
					carModels.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
					carModels.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
					carModels.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
					carModels.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
					carModels.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
					carModels.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
					carModels.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
					carModels.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
					carModels.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
					carModels.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
					carModels.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
					carModels.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
					carModels.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
					carModels.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
					carModels.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));
			}
			c.close();
		}
		return carModels;
	}
	
	/**
	 * Lists models matching a caller-built SQL condition that is placed into the WHERE clause as
	 * written; no on-sale filter is added, no order is requested, and a null condition returns
	 * every model.
	 */
	public List<CarModelsBean> requirementModels(String sqlString) {
		List<CarModelsBean> carModels = new ArrayList<CarModelsBean>();
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = MODELS_COLUMNS;
		String selection = sqlString;
		Cursor c = db.query(TBL_NAME_MODELS, columns, selection, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					CarModelsBean carModelsBean=new CarModelsBean();
					carModelsBean.setId(c.getInt(c.getColumnIndex(MODELS_COLUMN_ID))+"");
					carModelsBean.setBrand_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID))+"");
					carModelsBean.setSeries_id(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID))+"");
					carModelsBean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
					carModelsBean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
					carModelsBean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
					carModelsBean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
					carModelsBean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
					carModelsBean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
					carModelsBean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
					carModelsBean.setSpeed(c.getInt(c.getColumnIndex(MODELS_COLUMN_SPEED))+"");
					carModelsBean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
					carModelsBean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
					carModelsBean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
					carModelsBean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
					carModelsBean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
					carModelsBean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
					carModelsBean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
					carModelsBean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
					carModelsBean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
					carModelsBean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
					carModelsBean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
					carModelsBean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
					carModelsBean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
					carModelsBean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
					carModelsBean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
					carModelsBean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));
					carModels.add(carModelsBean);
				} while (c.moveToNext());
			}
			c.close();
		}
		return carModels;
	}
	
	/**
	 * count 查询车型总数
	 */
	public int requirementModelsCount(String sqlString){
		// Counts models matching the caller's condition; like requirementModels it adds no on-sale
		// filter, so its scope differs from requirementSeriesCount.
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = ALL_COLUMNS_COUNT;
		String selection = sqlString;
		Cursor c = db.query(TBL_NAME_MODELS, columns, selection, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}
	
	/**
	 * count 查询车系总数
	 * @param sqlString
	 * @return
	 */
	public int requirementSeriesCount(String sqlString) {
		// Counts distinct series among on-sale models; a non-blank condition is appended with AND,
		// and a blank one counts every series that has at least one on-sale model.
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT COUNT(DISTINCT series_id) FROM models WHERE on_sale = 1";
		if (StringUtils.isNotBlank(sqlString)){
			// The fragment is joined as raw SQL text, so it must be a complete condition over the
			// models table's columns.
			sql += " AND " + sqlString;
		}
		Cursor c = db.rawQuery(sql,null);
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}
	
	/**
	 * Returns one page of series matching a model condition, each with its matching on-sale
	 * models. The caller's condition is joined to other clauses with AND, so it must be a
	 * non-empty SQL condition over models columns.
	 */
	public ArrayList<RequirementResultModelsBean> getRequirementResultModels(String sqlString, int limit, int offset){
		ArrayList<RequirementResultModelsBean> data = new ArrayList<RequirementResultModelsBean>();
		ArrayList<Integer> seriesIDs = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableDatabase();
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String[] columns = {MODELS_COLUMN_SERIES_ID};
		String selection = sqlString + " AND " + MODELS_COLUMN_ON_SALE + " = 1";
		// The distinct flag makes each series id appear once, and the limit string uses SQLite's
		// offset,count form: offset 20 and limit 10 give "20,10", skipping 20 ids and returning
		// the next 10. With no ORDER BY, which ids fall on a page follows SQLite's row order.
		Cursor c = db.query(true, TBL_NAME_MODELS, columns, selection, null, groupBy, having, orderBy, String.valueOf(offset + "," + limit));
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					seriesIDs.add(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
				} while (c.moveToNext());
			}
			c.close();
		}
		for(int i = 0; i < seriesIDs.size(); i++){
			String[] columns1 = ALL_COLUMNS;
			// Each id is fetched on its own and skipped when the series itself is off sale, so a
			// page may hold fewer entries than limit.
			String selection1 = SERIES_COLUMN_ID + " = " + String.valueOf(seriesIDs.get(i)) + " AND " + SERIES_COLUMN_ON_SALE + " = 1";
			Cursor c1 = db.query(TBL_NAME_SERIES, columns1, selection1, null, null, null, null);
			if (c1 != null) {
				if (c1.moveToFirst()) {
					RequirementResultModelsBean resultBean = new RequirementResultModelsBean();
					CarSeriesBean carSeriesBean= new CarSeriesBean();
					carSeriesBean.setId(c1.getInt(c1.getColumnIndex(SERIES_COLUMN_ID))+"");
					carSeriesBean.setBrand_id(c1.getInt(c1.getColumnIndex(SERIES_COLUMN_BRAND_ID))+"");
					carSeriesBean.setName(c1.getString(c1.getColumnIndex(SERIES_COLUMN_NAME)));
					carSeriesBean.setLogo(c1.getString(c1.getColumnIndex(SERIES_COLUMN_LOGO)));
					resultBean.setCarSeriesBean(carSeriesBean);
					data.add(resultBean);
				}
				c1.close();
			}
		}
		
		for(int i = 0; i < data.size(); i++){
			RequirementResultModelsBean resultBean = data.get(i);
			ArrayList<CarModelsBean> list = new ArrayList<CarModelsBean>();
			String[] columns2 = ALL_COLUMNS;
			// Here the caller's condition is parenthesised and combined with the series id and the
			// on-sale test.
			String selection2 = MODELS_COLUMN_SERIES_ID + " = " + resultBean.getCarSeriesBean().getId() + " AND (" + sqlString + ") AND " + MODELS_COLUMN_ON_SALE + " = 1";
			// Within each series, newest year comes first, then the cheapest price.
			String orderBy2 = MODELS_COLUMN_YEAR + " DESC" + "," + MODELS_COLUMN_PRICE + " ASC";
			Cursor c2 = db.query(TBL_NAME_MODELS, columns2, selection2, null, null, null, orderBy2);
			if (c2 != null) {
				if (c2.moveToFirst()) {
					do {
						// Only id, brand, series, year, name, price, speed, drive way and
						// transmission are filled for these list rows.
						CarModelsBean carModelsBean = new CarModelsBean();
						carModelsBean.setId(c2.getInt(c2.getColumnIndex(MODELS_COLUMN_ID))+"");
						carModelsBean.setBrand_id(c2.getInt(c2.getColumnIndex(MODELS_COLUMN_BRAND_ID))+"");
						carModelsBean.setSeries_id(c2.getInt(c2.getColumnIndex(MODELS_COLUMN_SERIES_ID))+"");
						carModelsBean.setYear(c2.getString(c2.getColumnIndex(MODELS_COLUMN_YEAR)));
						carModelsBean.setName(c2.getString(c2.getColumnIndex(MODELS_COLUMN_NAME)));
						carModelsBean.setPrice(c2.getDouble(c2.getColumnIndex(MODELS_COLUMN_PRICE)));
						carModelsBean.setSpeed(c2.getInt(c2.getColumnIndex(MODELS_COLUMN_SPEED))+"");
						carModelsBean.setDrive_way(c2.getString(c2.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
						carModelsBean.setTransmission(c2.getString(c2.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
						list.add(carModelsBean);
					} while (c2.moveToNext());
					// A series whose query returns no rows never gets setCarModelsBeans called, so
					// its model list stays at whatever the bean starts with.
					resultBean.setCarModelsBeans(list);
				}
				c2.close();
			}
		}
		return data;
	}
	
	/**
	 * Same paging and series lookup as getRequirementResultModels, but returns only the series,
	 * without their models. Prices are read with getString here, so they keep SQLite's own text
	 * form of the stored value rather than the getDouble form used elsewhere.
	 */
	public ArrayList<CarSeriesBean> getRequirementResultSeries(String sqlString, int limit, int offset){
		ArrayList<CarSeriesBean> data = new ArrayList<CarSeriesBean>();
		ArrayList<Integer> seriesIDs = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableDatabase();
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String[] columns = {MODELS_COLUMN_SERIES_ID};
		String selection = sqlString + " AND " + MODELS_COLUMN_ON_SALE + " = 1";
		Cursor c = db.query(true, TBL_NAME_MODELS, columns, selection, null, groupBy, having, orderBy, String.valueOf(offset + "," + limit));
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					seriesIDs.add(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
				} while (c.moveToNext());
			}
			c.close();
		}
		for(int i = 0; i < seriesIDs.size(); i++){
			String[] columns1 = ALL_COLUMNS;
			String selection1 = SERIES_COLUMN_ID + " = " + String.valueOf(seriesIDs.get(i)) + " AND " + SERIES_COLUMN_ON_SALE + " = 1";
			Cursor c1 = db.query(TBL_NAME_SERIES, columns1, selection1, null, null, null, null);
			if (c1 != null) {
				if (c1.moveToFirst()) {
					CarSeriesBean carSeriesBean= new CarSeriesBean();
					carSeriesBean.setId(c1.getInt(c1.getColumnIndex(SERIES_COLUMN_ID))+"");
					carSeriesBean.setBrand_id(c1.getInt(c1.getColumnIndex(SERIES_COLUMN_BRAND_ID))+"");
					carSeriesBean.setName(c1.getString(c1.getColumnIndex(SERIES_COLUMN_NAME)));
					carSeriesBean.setLogo(c1.getString(c1.getColumnIndex(SERIES_COLUMN_LOGO)));
					carSeriesBean.setMin_price(c1.getString(c1.getColumnIndex(SERIES_COLUMN_MIN_PRICE)));
					carSeriesBean.setMax_price(c1.getString(c1.getColumnIndex(SERIES_COLUMN_MAX_PRICE)));
					data.add(carSeriesBean);
				}
				c1.close();
			}
		}
		return data;
	}
	
	/**
	 * 根据车系ID查询车系基本信息
	 * @param series_id
	 * @return CarSeriesBean(车系基本信息)
	 */
	public CarSeriesBean getSeriesById(String series_id) {
		// Returns a bean even when no series matches, with fields at defaults; on_sale is not
		// checked. The logo goes through string concatenation, so a null logo becomes the text
		// "null".
		CarSeriesBean bean = new CarSeriesBean();
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = SERIES_COLUMNS;
		String selection = SERIES_COLUMN_ID + "= ?";
		Cursor c = db.query(TBL_NAME_SERIES, columns, selection, new String[]{series_id}, null, null, null);
		if (c.moveToFirst()) {
			bean.setId(c.getInt(c.getColumnIndex(SERIES_COLUMN_ID))+"");
			bean.setBrand_id(c.getInt(c.getColumnIndex(SERIES_COLUMN_BRAND_ID))+"");
			bean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO))+"");
			bean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
			bean.setMax_price(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE))+"");
			bean.setMin_price(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE))+"");
		}
		c.close();
		return bean;
	}
	
	/**
	 * Reads the version column of the first db_versions row and falls back to "1.0" when the table
	 * is empty or the query fails; the failure is printed, and the cursor is closed in the finally
	 * block whenever one was opened.
	 */
	public String getDbVersion(){
		String version = "1.0";
		Cursor c = null;
		try{
			SQLiteDatabase db = getReadableDatabase();
			String[] columns = new String[]{"version"};
			c = db.query("db_versions", columns, null, null, null, null, null);
			if (c.moveToFirst()) {
				version = c.getString(c.getColumnIndex("version"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
		}
		return version;
	}
}
