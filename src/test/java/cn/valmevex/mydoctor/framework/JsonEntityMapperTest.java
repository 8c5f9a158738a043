package cn.valmevex.mydoctor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGHospital;

public class JsonEntityMapperTest extends AppTestCase {

    @Test
    public void mapsNestedObjectsAndListsByTheirType() {
        Object parsed = JsonEntityMapper.parseJson("{\"data\":{\"_type\":\"Hospital\",\"id\":\"h1\",\"name\":\"青岚医院\","
                + "\"departments\":[{\"_type\":\"Department\",\"id\":\"d1\",\"name\":\"内科\"}]}}");

        YGHospital hospital = (YGHospital) parsed;
        assertEquals("h1", hospital.id);
        assertEquals("青岚医院", hospital.name);
        List<YGDepartment> departments = hospital.departments;
        assertEquals(1, departments.size());
        assertEquals("内科", departments.get(0).name);
    }

    @Test
    public void aListDropsUnknownTypesAndAnErrorBodyBecomesAnApiError() {
        List<?> list = (List<?>) JsonEntityMapper.parseJson("{\"data\":[{\"_type\":\"City\",\"id\":\"c1\"},{\"_type\":\"Nope\"}]}");
        assertEquals(1, list.size());

        ApiError error = (ApiError) JsonEntityMapper.parseJson("{\"error\":\"E_X\",\"message\":\"不对\"}");
        assertEquals("不对", error.message);
        assertTrue(JsonEntityMapper.parseJson("not json") instanceof String);
    }
}
