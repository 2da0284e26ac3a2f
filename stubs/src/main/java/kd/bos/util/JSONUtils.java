package kd.bos.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Stand-in for the platform's JSON utility, over fastjson.
 */
public class JSONUtils {

    public static String toString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }
}
