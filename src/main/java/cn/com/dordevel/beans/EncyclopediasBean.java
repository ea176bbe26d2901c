/*
 * Extends BaseJsonBean with a data bean that names a model and a series and carries oil, fuel and
 * cost strings, the current oil type key and the list of oil type options. getSelected turns the
 * current key into a position in that option list.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class EncyclopediasBean extends BaseJsonBean {

    private EncyclopediasDataBean data;

    public EncyclopediasDataBean getData() {
        return data;
    }

    public class OilSelectItemBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }


    public class SeriesBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public class ModelBean {
        private String id;
        private String full_name;

        public String getId() {
            return id;
        }

        public String getFull_name() {
            return full_name;
        }
    }


    public class EncyclopediasDataBean {
        private ModelBean model;
        private SeriesBean series;
        private String oil;
        private String oil_type_key;
        private List<OilSelectItemBean> oil_types;
        private String fuel;
        private String cost;

        public ModelBean getModel() {
            return model;
        }

        public SeriesBean getSeries() {
            return series;
        }

        public String getOil() {
            return oil;
        }

        public String getOil_type_key() {
            return oil_type_key;
        }

        public List<OilSelectItemBean> getOil_types() {
            return oil_types;
        }

        public String getFuel() {
            return fuel;
        }

        public String getCost() {
            return cost;
        }

        /**
         * Scans oil_types in order and returns the first index whose key matches oil_type_key,
         * ignoring case, or 0 if none matches. For example, key "b" with option keys "a" and "B"
         * returns 1. A match at index 0 and no match both give 0. A null oil_types throws
         * NullPointerException, and so does a null oil_type_key when the list is not empty.
         */
        public int getSelected() {
            for (int i = 0; i < oil_types.size(); i++) {
                if (oil_type_key.equalsIgnoreCase(oil_types.get(i).getKey())) {
                    return i;
                }
            }

            return 0;
        }
    }
}
