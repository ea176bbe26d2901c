/*
 * Extends BaseJsonBean with a list of groups, each pairing a name held in band_name with its
 * ChooseMyCarSeriesBean entries.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class ChooseMyCarSeriesBaseBean extends BaseJsonBean {
    private ArrayList<ChooseMyCarSeriesDataBean> data;

    public ArrayList<ChooseMyCarSeriesDataBean> getData() {
        return data;
    }

    /**
     * Inner class, so instances need an enclosing ChooseMyCarSeriesBaseBean; the series list may
     * be null when it has not been set.
     */
    public class ChooseMyCarSeriesDataBean {
        public String getBand_name() {
            return band_name;
        }

        public void setBand_name(String band_name) {
            this.band_name = band_name;
        }

        public ArrayList<ChooseMyCarSeriesBean> getSeries() {
            return series;
        }

        public void setSeries(ArrayList<ChooseMyCarSeriesBean> series) {
            this.series = series;
        }

        private String band_name;
        private ArrayList<ChooseMyCarSeriesBean> series;
    }
}
