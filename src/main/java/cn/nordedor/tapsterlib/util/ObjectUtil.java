/*
 * Converts between plain objects and string maps by reflection over a class's own fields plus the
 * fields of its direct superclass. A field's map key is its SerializedName value when annotated,
 * otherwise its Java name, and names starting with $ are skipped. Each field runs in its own try
 * block, so a field that fails is left out while the rest still convert.
 */
package cn.nordedor.tapsterlib.util;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象工具类
 */
public class ObjectUtil {

    /**
     * The result has the runtime array type of first; for example, lengths 2 and 3 give a length-5
     * array with second's elements starting at index 2.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
    /**
     * 将map 转换为对象
     */
    public static Object toObject(Map map, Class tClass) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // Needs a no-argument constructor the caller can reach; failures here are thrown to the
        // caller, unlike the per-field failures below.
        Object ret = tClass.newInstance();

        Field[] methods = tClass.getDeclaredFields();
        Class superclass = tClass.getSuperclass();
        Field[] methodsuper = superclass != null ? superclass.getDeclaredFields() : new Field[0];
        //复制数组
        Field[] allmethods = concat(methods, methodsuper);
        for (Field field : allmethods) {
            try {
                String fieldName = field.getName();

                //排除不应该参与转换的field
                if (fieldName.startsWith("$")) {//忽略这个配置
                    continue;
                }

                //有SerializedName修饰的对象
                if (field.isAnnotationPresent(SerializedName.class)) {
                    // 获取该字段的注解
                    SerializedName annotation = field.getAnnotation(SerializedName.class);
                    String fieldValue = annotation.value(); //获取注解中定义的字段名称
                    fieldName = fieldValue;
                }
                // A missing key makes get return null and toString throw, and set throws for a
                // field that is not a String or cannot be reached, so such fields keep their
                // default value.
                String value = map.get(fieldName).toString();
                field.set(ret, value);

            } catch (Exception e) {

               //错误不应该停止运行，应该继续处理其他的数据
            }
        }
        return ret;
    }


    /**
     * 将对象转换为map
     */
    public static Map<String, String> toMap(Object javaBean) {
        Map<String, String> result = new HashMap<>();
        Field[] methods = javaBean.getClass().getDeclaredFields();
        Field[] methodsuper = javaBean.getClass().getSuperclass().getDeclaredFields();
        //复制数组
        Field[] allmethods = concat(methods, methodsuper);
        for (Field field : allmethods) {
            try {
                String fieldName = field.getName();
                //排除不应该参与转换的field
                if (fieldName.startsWith("$")) {//忽略这个配置
                    continue;
                }
                String fieldValue = null;

                // Null field values are not put in the map, so they are absent rather than mapped
                // to null.
                if (field.get(javaBean) == null) {

                } else {
                    fieldValue = field.get(javaBean).toString();
                }
                //有SerializedName修饰的对象
                if (field.isAnnotationPresent(SerializedName.class)) {
                    // 获取该字段的注解
                    SerializedName annotation = field.getAnnotation(SerializedName.class);
                    fieldName = annotation.value(); //获取注解中定义的字段名称
                }

                if (fieldValue != null) {
                    // Superclass fields come after the class's own fields, so a superclass field
                    // with the same key overwrites the subclass value.
                    result.put(fieldName, fieldValue);
                }
            } catch (Exception e) {
                //错误不应该停止运行，应该继续处理其他的数据
            }
        }
        return result;
    }
}
