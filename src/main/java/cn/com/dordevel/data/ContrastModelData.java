/*
 * Keeps two recently-used lists of model IDs, one capped at six entries and one at five, and saves
 * both as a single JSON string in SharedPreferences under the key TAG. BUILDER restores an
 * instance from that key, or returns an empty one when nothing is stored. Callers then change the
 * lists through the add and remove methods, and must call writeToPreferences afterwards for the
 * changes to persist. Each add moves an existing ID to the end and trims the oldest entries from
 * the front, so the end of each list holds the most recent IDs.
 */
package cn.com.dordevel.data;

import android.content.SharedPreferences;

import cn.com.dordevel.GlobalVariable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ContrastModelData implements GlobalVariable.PreferencesStore {

    public static final String TAG = ContrastModelData.class.getSimpleName();

    public static final int MAX_CONTRAST_MODEL_COUNT = 6;
    public static final int MAX_SELECTED_MODEL_COUNT = 5;

    public static final GlobalVariable.PreferencesStore.Builder<ContrastModelData> BUILDER
            = new GlobalVariable.PreferencesStore.Builder<ContrastModelData>() {

        @Override
        public ContrastModelData buildFromPreferences(SharedPreferences preferences) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            // An empty default means a missing key falls through to the fresh instance returned
            // below.
            String json = preferences.getString(TAG, "");

            if (StringUtils.isEmpty(json)) return new ContrastModelData();

            // Gson builds the object through the public no-arg constructor, so a list absent from
            // the stored JSON stays an empty ArrayList.
            ContrastModelData data
                    = gson.fromJson(json, ContrastModelData.class);

            return data;
        }

        @Override
        public void clearToPreferences(SharedPreferences preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(TAG);
            // commit() writes synchronously, and its boolean result is ignored.
            editor.commit();
        }

    };

    @SerializedName("contrast_model_id_list")
    private List<String> contrastModelIdList = new ArrayList<String>();
    @SerializedName("selected_model_id_list")
    private List<String> selectedModelIdList = new ArrayList<String>();

    public ContrastModelData() {
    }

    private void cutContrastModelIdList() {

        if (contrastModelIdList.size() > MAX_CONTRAST_MODEL_COUNT) {
            // Removes indices from size-1-MAX down to 0, which are the oldest surplus entries at
            // the front. Going downward keeps the lower indices valid. With 8 entries, i starts at
            // 1 and removes index 1 and then index 0, leaving the newest 6.
            for (int i = contrastModelIdList.size() - 1 - MAX_CONTRAST_MODEL_COUNT; i > -1; --i) {
                contrastModelIdList.remove(i);
            }
        }
    }

    public List<String> getContrastModelIdList() {
        // Returns the backing list itself, so edits made through it change the stored state and
        // are not trimmed until the next add.
        return contrastModelIdList;
    }

    public void addContrastModelId(String modelId) {

        if (!StringUtils.isBlank(modelId)) {

            // Removing a duplicate before appending moves it to the end without growing the list:
            // adding b to [a, b, c] gives [a, c, b].
            if (contrastModelIdList.contains(modelId))
                contrastModelIdList.remove(modelId);

            contrastModelIdList.add(modelId);

            cutContrastModelIdList();
        }
    }

    public void removeContrastModelIdList(List<String> modelIdList) {

        if (modelIdList != null) {
            // removeAll drops every occurrence of each given ID, and a null argument is ignored.
            contrastModelIdList.removeAll(modelIdList);
        }
    }

    public String getContrastModelIdSet() {

        String contrastModelIdSet = "";

        for (String contrastModelId : contrastModelIdList) {

            // Joins the IDs with commas, so [a, b, c] becomes "a,b,c"; an empty list yields "".
            if (StringUtils.isBlank(contrastModelIdSet))
                contrastModelIdSet = contrastModelId;
            else
                contrastModelIdSet = contrastModelIdSet + "," + contrastModelId;
        }

        return contrastModelIdSet;
    }

    private void cutSelectedModelIdList() {

        if (selectedModelIdList.size() > MAX_SELECTED_MODEL_COUNT) {
            // Uses the same front-trimming as the contrast list but keeps only the newest five.
            for (int i = selectedModelIdList.size() - 1 - MAX_SELECTED_MODEL_COUNT; i > -1; --i) {
                selectedModelIdList.remove(i);
            }
        }
    }

    public List<String> getSelectedModelIdList() {
        return selectedModelIdList;
    }

    public void addSelectedModelId(String modelId) {

        if (!StringUtils.isBlank(modelId)) {

            if (selectedModelIdList.contains(modelId))
                selectedModelIdList.remove(modelId);

            selectedModelIdList.add(modelId);

            cutSelectedModelIdList();
        }
    }

    public void removeSelectedModelId(String modelId) {

        if (!StringUtils.isBlank(modelId)) {
            selectedModelIdList.remove(modelId);
        }
    }

    public void removeSelectedModelIdList(List<String> modelIdList) {

        if (modelIdList != null) {
            selectedModelIdList.removeAll(modelIdList);
        }
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // Both lists are written under their SerializedName keys in one JSON object, which BUILDER
        // reads back.
        String json = gson.toJson(this, ContrastModelData.class);

        if (StringUtils.isEmpty(json)) json = "";

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TAG, json);
        editor.commit();
    }
}
