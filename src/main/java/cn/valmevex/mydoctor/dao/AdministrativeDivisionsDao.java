/*
 * Finds one administrative-division row by example: each non-empty public String field of a
 * YGAdministrativeDivisions becomes an equality condition, and the conditions are ANDed.
 * loadByCityCode fills only cityCode and passes the object to queryDivisions. queryDivisions
 * builds the WhereBuilder, runs findFirst on SwordfishHelper client 2, and returns null when
 * nothing matches or a DbException is caught.
 */
package cn.valmevex.mydoctor.dao;

import cn.valmevex.mydoctor.model.YGAdministrativeDivisions;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.chinaway.framework.swordfish.db.query.Selector;
import com.chinaway.framework.swordfish.db.query.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.lang.reflect.Field;

/**
 * 行政区域
 */
public class AdministrativeDivisionsDao {

    /**
     * 根据城市编码查询行政区域
     */
    public static YGAdministrativeDivisions loadByCityCode(String cityCode) {
        YGAdministrativeDivisions queryObject = new YGAdministrativeDivisions();
        queryObject.cityCode = cityCode;
        return queryDivisions(queryObject);
    }

    public static YGAdministrativeDivisions queryDivisions(
            YGAdministrativeDivisions queryObject) {
        YGAdministrativeDivisions result = null;
        WhereBuilder queryParams = buildQueryParams(queryObject);
        Selector query = null;
        // When the builder is null or its text is a single space, the query runs with no where
        // clause, so findFirst returns the table's first row.
        if (queryParams == null
                || " ".equals(queryParams.toString())) {
            query = Selector.from(YGAdministrativeDivisions.class)
                    .offset(0);
        } else {
            query = Selector.from(YGAdministrativeDivisions.class)
                    .where(queryParams)
                    .offset(0);
        }
        try {
            result = (YGAdministrativeDivisions) SwordfishHelper.getClient((short) 2)
                    .findFirst(query);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用非空的公有字符串字段（id 除外）构造查询条件
     */
    public static WhereBuilder buildQueryParams(
            YGAdministrativeDivisions queryObject) {
        WhereBuilder params = WhereBuilder.create();
        // getFields returns only public fields, including inherited ones. Each value is cast to
        // String, so a public non-String field throws, the catch logs it, and the conditions
        // gathered up to that field are returned.
        Field[] fields = queryObject.getClass().getFields();
        try {
            for (Field field : fields) {
                String name = field.getName();
                // id is skipped so a lookup never filters on the key. For example, an object with
                // only cityCode set yields the single condition cityCode = that code.
                if (name.equals("id")) {
                    continue;
                }
                String value = (String) field.get(queryObject);
                if (!StringUtils2.isNullOrEmpty(value)) {
                    params.and(name, "=", value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
