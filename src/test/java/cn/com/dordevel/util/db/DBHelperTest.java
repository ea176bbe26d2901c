/*
 * Reads the car database through the DBHelper singleton. It walks from brands to the first brand's
 * series and on to that series' models, then reads cities and provinces with their cities. It
 * checks that each query yields rows and that the version reads 1.0.
 */
package cn.com.dordevel.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.beans.InquiryProvinceBean;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * Closes the helper after each test so the database is not left open.
	 */
	@After
	public void close() {
		DBHelper.closeDBHelper();
	}

	@Test
	public void readsBrandsSeriesModelsAndRegionsFromTheShippedDatabase() {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());

		List<CarBrandBean> brands = db.getBrands();
		assertFalse(brands.isEmpty());
		// Each neighbouring pair of brands must be in non-decreasing pinyin order.
		for (int i = 1; i < brands.size(); i++) {
			assertTrue(brands.get(i - 1).getPinyin().compareTo(brands.get(i).getPinyin()) <= 0);
		}

		// Each level is queried by the id of the first row of the level above, so each list is
		// checked non-empty before get(0) is called on it.
		List<CarSeriesBean> series = db.getSeries(brands.get(0).getId());
		assertFalse(series.isEmpty());
		List<CarModelsBean> models = db.getModels(series.get(0).getId());
		assertFalse(models.isEmpty());
		assertNotNull(db.getModel(models.get(0).getId()));

		List<CityBean> cities = db.getCities();
		assertFalse(cities.isEmpty());
		List<InquiryProvinceBean> provinces = db.getProvinceAndCities();
		assertFalse(provinces.isEmpty());
		assertEquals("1.0", db.getDbVersion());
	}
}
