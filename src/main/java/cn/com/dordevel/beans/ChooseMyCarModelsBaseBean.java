/*
 * Extends BaseJsonBean with a list of groups, each holding a year string and the
 * ChooseMyCarModelBean entries under it.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class ChooseMyCarModelsBaseBean extends BaseJsonBean {
    private ArrayList<ChooseMyCarModelsDataBean> data;

    public ArrayList<ChooseMyCarModelsDataBean> getData() {
        return data;
    }

    /**
     * Inner class; nothing checks that years are unique or that a group's models list is non-null.
     */
    public class ChooseMyCarModelsDataBean {
        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public ArrayList<ChooseMyCarModelBean> getModels() {
            return models;
        }

        public void setModels(ArrayList<ChooseMyCarModelBean> models) {
            this.models = models;
        }

        private String year;
        private ArrayList<ChooseMyCarModelBean> models;
    }
}
