/*
 * Base for typed responses whose data arrives as untyped JSON maps; asSingle and asList convert
 * data into instances of the runtime subclass through ObjectUtil. Both return null unless result
 * is true, and asList also needs data to be a collection.
 */
package cn.nordedor.tapsterlib.api.model;

import cn.nordedor.tapsterlib.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class BaseApiModel {
    public Boolean result;
    public Object data;

    public BaseApiModel asSingle(){
        BaseApiModel ret = null;
        if(result) {
            try {
                ret = (BaseApiModel) ObjectUtil.toObject((Map)data,this.getClass());
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    public List<BaseApiModel> asList() {
        List<BaseApiModel> ret = null;
        if(result && data instanceof Collection) {
            ret = new ArrayList<>();
            // Elements that fail to convert are printed and skipped, so the list can be shorter
            // than data.
            for (Map m : (Collection<Map>)data) {
                try {
                    Object BaseApiModel = ObjectUtil.toObject(m,this.getClass());
                    ret.add((BaseApiModel)BaseApiModel);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
