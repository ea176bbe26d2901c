/*
 * Shows the car series of one brand read from the local database, grouped under sub-brand header
 * rows, and lets the user pick a series to go on to its models. init reads the brand id and name
 * from the launching intent and loads sub-brands and series through DBHelper. initAdapterData then
 * flattens them into dataList, which the adapter and the click listener both use by reference.
 * Clicking a series row opens ChooseCarModelsListActivity for a result; when that returns
 * RESULT_OK, this activity hands the same data back to its own caller and finishes.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.beans.CarSeriesTypeBean;
import cn.com.dordevel.beans.CarSubBrandBean;
import cn.com.dordevel.util.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选车-车系列表中间页面
 * 
 */
public class ChooseCarSeriesListActivity extends SubPageFragmentActivity{
    
    private ListView listView = null;
    private ChooseCarSeriesListAdapter adapter = null;
    
    private List<CarSubBrandBean> carSubBrands = null;
    private List<CarSeriesBean> carSeriesBeans = null;
    private DBHelper db = null;
    
    private String brand_id = null;
    private String brand_name = null;
    
    private List<CarSeriesTypeBean> dataList = null;
    /**
     * Request code for the models list, matched again in onActivityResult to pick out that page's
     * answer.
     */
    private int REQUEST_CODE_KEY = 602;
    
    /**
     * Passed unchanged to the models list; it is null when the launching intent carries no such
     * extra.
     */
    private ArrayList<String> defaultIds = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.choose_car_series_list);
        
        defaultIds = getIntent().getStringArrayListExtra("defaultIds");
        init();
    }
    
    private void init(){
	brand_id = getIntent().getStringExtra("brand_id");
        brand_name = getIntent().getStringExtra("brand_name");
        
        getActionBar().setTitle(brand_name);
	getActionBar().setDisplayHomeAsUpEnabled(true);
	getActionBar().setDisplayShowHomeEnabled(false);
	getActionBar().setDisplayShowTitleEnabled(true);
        
        listView = (ListView) findViewById(R.id.carSeriesListView);
        db = DBHelper.getInstance(this.getApplicationContext());
        
        // Both lists are looked up by the same brand id, and initAdapterData needs both loaded
        // before it runs.
        carSubBrands = db.getSubBrands(brand_id);
        carSeriesBeans = db.getSeries(brand_id);
             
        initAdapterData();
        
        adapter = new ChooseCarSeriesListAdapter(this);
        adapter.setData(dataList);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Positions map straight onto dataList because the adapter shows that same list,
                // header rows included.
                CarSeriesTypeBean bean = dataList.get(position);
                // Header rows have view_type 0 and are ignored here; only series rows open the
                // next page.
                if(bean.getView_type() == 1){//标题把车厂过滤掉
                    Intent intent = new Intent(ChooseCarSeriesListActivity.this,
                            ChooseCarModelsListActivity.class);
                    intent.setClass(ChooseCarSeriesListActivity.this, ChooseCarModelsListActivity.class);
                    intent.putExtra("series_id", bean.getId());
                    intent.putExtra("series_name", bean.getName());
                    intent.putExtra("logo", bean.getLogo());
                    intent.putStringArrayListExtra("defaultIds", defaultIds);
                    startActivityForResult(intent,REQUEST_CODE_KEY);
                }
            }
            
        });
    }

    /**
     * Builds the grouped list in one pass. It tracks the sub-brand id of the previous series and
     * inserts a header row each time that id changes, so series must arrive sorted by sub-brand
     * for each sub-brand to get a single header. For example, ids A, A, B give header A, series,
     * series, header B, series, while A, B, A would produce a second header A.
     */
    private void initAdapterData(){
        
        dataList = new ArrayList<CarSeriesTypeBean>();
        
        String subrandid = "";
        
        for (CarSeriesBean carSeriesBean : carSeriesBeans){
            if(!subrandid.equals(carSeriesBean.getBrand_id())){
                
                CarSeriesTypeBean tempBean = new CarSeriesTypeBean();
                
                tempBean.setView_type(0);
                // Finds the header text by matching the series' sub-brand id against the loaded
                // sub-brands; with no match the header name stays unset.
                for (CarSubBrandBean carSubBrandbean : carSubBrands){
                    if(carSeriesBean.getBrand_id().equals(carSubBrandbean.getId())){
                        tempBean.setName(carSubBrandbean.getName());
                        break;
                    }
                }
                
                dataList.add(tempBean);
            }
            
            // The cast needs each series object to be a CarSeriesTypeBean at runtime, since its
            // view_type is what the adapter and the click listener read to tell it apart from a
            // header.
            dataList.add((CarSeriesTypeBean)carSeriesBean);
            
            subrandid = carSeriesBean.getBrand_id();

        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a confirmed result from the models list is forwarded, so the chosen data reaches
        // whoever started this page and both pages close together.
        if(REQUEST_CODE_KEY == requestCode && RESULT_OK == resultCode){
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
