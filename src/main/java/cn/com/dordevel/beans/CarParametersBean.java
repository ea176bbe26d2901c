/*
 * Builds a parameter comparison table from a JSON object. The table has one column of property
 * names plus one column per car, and each column is a SparseArray of row strings keyed from -1.
 * getParameterData builds and caches the table, along with the category-row list and the model-id
 * list. isCategory and getHidenSameRowData depend on these having been built first or restored
 * from a Parcel. Parcelling carries the built table and the screening arrays, but not the source
 * JSON.
 */
package cn.com.dordevel.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.com.dordevel.exception.FileUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CarParametersBean extends BaseJsonBean implements Parcelable{

	/**
	 * The source JSON; it is not written to the Parcel.
	 */
	private JsonObject data;

	/**需要自定义序列化的属性**/
	private List<Integer> categoryList = null;//记录分类小标题（大分类）所在的行
	private List<String> modelIdList = null;//记录车型id 
	/**
	 * The built table: key -1 is the property-name column, and keys 0, 1, ... are the car columns
	 * in the order of cars.
	 */
	private SparseArray<Object> dataArray = null;
	/**筛选器中的数据**/
	private SparseArray<Object> screeningData = null;
	private SparseArray<Object> screeningHidenData = null;
	/**需要自定义序列化的属性完毕**/
	
	@Deprecated
	public void test_showSparesArray(SparseArray<Object> mDataSparray){
		// Logs each column in turn, then each of its cells.
		for(int i=0;i<=(mDataSparray.size()-1);i++){
			FileUtil.saveLog("============"+"第"+i+"列"+"=======SIZE为"+mDataSparray.size()+"========="); 
			SparseArray<String> mCountSparray = (SparseArray)mDataSparray.get(mDataSparray.keyAt(i));
			for(int j=0;j<mCountSparray.size();j++){
				
				FileUtil.saveLog(mCountSparray.get(mCountSparray.keyAt(j)));
			}
		}
	}
	
	/**
	 * Built once and cached, so later calls return the same object whatever isHBfirstRow is.
	 * synchronized stops two callers from building the table at the same time.
	 */
	public  synchronized SparseArray<Object> getParameterData(boolean isHBfirstRow) {
		if(dataArray != null){
			return dataArray;
		}else{
			dataArray = new SparseArray<Object>();
			
			SparseArray<String> proArray = new SparseArray<String>();
			SparseArray<String> keyArray = new SparseArray<String>();
			categoryList = new ArrayList<Integer>();
			modelIdList = new ArrayList<String>();
			// Row -1 of the name column holds the toggle label, lining up with row -1 of each car
			// column, which holds the car name.
			proArray.put(-1,"隐藏相同项");
			int i=0;
			// property_list列表数据使用
			if (data.has("property_list")) {
				JsonArray proListArray = data.getAsJsonArray("property_list");
				Iterator<JsonElement> proListIt = proListArray.iterator();
				while(proListIt.hasNext()){
					JsonObject listObject = (JsonObject)proListIt.next();
					
					// Each category heading takes a row with an empty key, so car columns get a
					// blank cell there and categoryList records the row. Example: a category with
					// properties a and b gives the heading at row 0 and the property names at rows
					// 1 and 2, keyArray 0 "", 1 "a", 2 "b", and categoryList [0].
					proArray.put(i, listObject.get("category_name").getAsString());
					keyArray.put(i, "");
					categoryList.add(i);
					i++;
					JsonObject item = listObject.getAsJsonObject("properties");
					Set<Map.Entry<String,JsonElement>> set = item.entrySet();
					Iterator<Map.Entry<String,JsonElement>> it = set.iterator();
					while(it.hasNext()){
						Map.Entry<String,JsonElement> entry = it.next();
						keyArray.put(i, entry.getKey());
						proArray.put(i, entry.getValue().getAsString());
						i++;
					}
				}
				dataArray.put(-1, proArray);
			}else{
				FileUtil.saveLog("列表数据错误返回的json中不存在property_list");
			}
			
			// car列表数据使用
			if (data.has("cars")) {
				JsonArray carListArray = data.getAsJsonArray("cars");
				Iterator<JsonElement> carListIt = carListArray.iterator();
				int j=0;
				while(carListIt.hasNext()){
					SparseArray<String> carArray = new SparseArray<String>();
					JsonObject listObject = (JsonObject)carListIt.next();
					modelIdList.add(listObject.get("id").getAsString());
					// Reset to -1 so that each car column uses the same row numbers as the name
					// column. keyArray keys run upward from 0 without gaps, so position s is row
					// s.
					i=-1;
					// When isHBfirstRow is true, the row -1 label is the series name, a comma,
					// then the model name.
					carArray.put(i++, (isHBfirstRow?listObject.get("series_name").getAsString()+",":"")+listObject.get("name").getAsString());
					JsonObject item = listObject.getAsJsonObject("properties");
					for(int s=0; s<keyArray.size(); s++){
						String temp = keyArray.get(keyArray.keyAt(s));
						// Heading rows and keys the car lacks both get an empty cell, so every car
						// column has row -1 plus one row per keyArray entry. Example: properties
						// {a: "x"} give -1 name, 0 "", 1 "x", 2 "".
						if(StringUtils.isBlank(temp)){
							carArray.put(i++, "");
						}else if(item.has(temp)){
							carArray.put(i++, item.get(temp).getAsString());
						}else{
							carArray.put(i++, "");	
						}
					};
					dataArray.put(j, carArray);
					j++;
				}
			}else{
				FileUtil.saveLog("列表数据错误返回的json中不存在cars");
			}
			return  dataArray;
		}
	}
	
	/**
	 * Needs categoryList from getParameterData or from the Parcel. The argument is a row key, not
	 * a position.
	 */
	public boolean isCategory(int mCountI){
		return categoryList.contains(mCountI);
	}
	
	public List<String> getModelIds(){
		return modelIdList;
	}
	
	/**
	 * 隐藏相同项
	 * @param mDataSparray
	 * @return
	 */
	public SparseArray<Object> getHidenSameRowData(SparseArray<Object> mDataSparray){
		// Clones each column so that deleting rows leaves the cached table untouched; the outer
		// array is new as well.
		SparseArray<Object> dataList = new SparseArray<Object>();
		
		for(int i=0;i<mDataSparray.size();i++){
			dataList.put(mDataSparray.keyAt(i), ((SparseArray<Object>)mDataSparray.get(mDataSparray.keyAt(i))).clone());
		}
		((SparseArray<String>)dataList.get(-1)).put(-1, "显示相同项");
		
		boolean isHidenSamRow=true;
		int hidenS = 0;
		int count =0;
		// Runs only when there is the name column plus at least two car columns. Because key -1
		// sorts first, valueAt(1) is the first car column.
		if(dataList.size()>2){
			count = ((SparseArray<String>)dataList.valueAt(1)).size()-1;
			// Walks rows from the last up to position 1, so deleting at position j never shifts
			// positions still to be visited. Position 0 is row -1 and always stays.
			for(int j=count;j>0;j--){//行
				String tempCell = ((SparseArray<String>)dataList.valueAt(1)).valueAt(j);
				isHidenSamRow = true;
				if(!isCategory(((SparseArray<String>)dataList.get(-1)).keyAt(j))){
					// hidenS counts the non-category rows kept beneath the current heading. The
					// comparison starts at s=1 to skip the name column. A null first-car cell
					// finds no mismatch, so that row counts as matching.
					hidenS++;
					
					for(int s=1;s<=dataList.size()-1;s++){
						if(tempCell!=null&&!tempCell.equalsIgnoreCase(((SparseArray<String>)dataList.get(dataList.keyAt(s))).valueAt(j))){
							isHidenSamRow = false;
							break;
						}
					}	
				}
				
				if(isHidenSamRow){
					// A heading reached with hidenS at 0 has no kept rows beneath it, so it is
					// deleted like a matching row. Otherwise the heading stays and the count
					// restarts. Example: if row 2 matches and row 1 differs, row 2 is deleted and
					// hidenS goes from 1 to 0, row 1 raises hidenS to 1, and the heading is kept.
					if(isCategory(((SparseArray<String>)dataList.get(-1)).keyAt(j))&&hidenS!=0){
						if(isCategory(((SparseArray<String>)dataList.get(-1)).keyAt(j))&&hidenS!=0){
							hidenS =0;
						}
						continue;
					}else{
						// Deletes by the key at position j in every column, including the name
						// column, so that all columns stay aligned.
						for(int s=0;s<=dataList.size()-1;s++){
							((SparseArray<String>)dataList.get(dataList.keyAt(s))).delete(((SparseArray<String>)dataList.get(dataList.keyAt(s))).keyAt(j));
						}
						// 如果上个一行不是列表头部清除上一个标签 
						if(hidenS!=0){
							// A deleted row no longer counts toward keeping its heading.
							hidenS--;
						}
					}
				}
				
			}
		}
		return dataList;
	}
	
	
	/**
	 * Reads the fields in the same order that writeToParcel writes them; data stays null.
	 */
	private CarParametersBean(Parcel parcel){
		categoryList = parcel.readArrayList(List.class.getClassLoader());
		modelIdList = new ArrayList<String>();
		parcel.readStringList(modelIdList);
		dataArray = parcel.readSparseArray(SparseArray.class.getClassLoader());
		screeningData = parcel.readSparseArray(SparseArray.class.getClassLoader());
		screeningHidenData = parcel.readSparseArray(SparseArray.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<CarParametersBean> CREATOR = new Creator<CarParametersBean>() {  
		  
        @Override  
        public CarParametersBean createFromParcel(Parcel source) {  
  
            return new CarParametersBean(source);  
        }  
  
        @Override  
        public CarParametersBean[] newArray(int size) {  
  
            return new CarParametersBean[size];  
        }  
  
    };
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor.
		dest.writeList(categoryList);
		dest.writeStringList(modelIdList);
		dest.writeSparseArray(dataArray);
		dest.writeSparseArray(screeningData);
		dest.writeSparseArray(screeningHidenData);
		
	}


	/**
	 * screeningData is only set from outside and is carried through the Parcel.
	 */
	public SparseArray<Object> getScreeningData() {
		return screeningData;
	}

	public void setScreeningData(SparseArray<Object> screeningData) {
		this.screeningData = screeningData;
	}
	
	public SparseArray<Object> getScreeningHidenData() {
		return screeningHidenData;
	}
	
	public void setScreeningHidenData(SparseArray<Object> screeningHidenData) {
		this.screeningHidenData = screeningHidenData;
	}
}
