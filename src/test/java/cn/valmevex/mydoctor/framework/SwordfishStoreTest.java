package cn.valmevex.mydoctor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.dao.AdministrativeDivisionsDao;
import cn.valmevex.mydoctor.dao.CityDao;
import cn.valmevex.mydoctor.model.YGAdministrativeDivisions;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

/** The daos' queries on the app's SQLite store. */
public class SwordfishStoreTest extends AppTestCase {

    @Test
    public void divisionsAreFoundByTheirNonEmptyFields() throws Exception {
        List<YGAdministrativeDivisions> rows = new ArrayList<>();
        rows.add(division("d1", "131", "北京"));
        rows.add(division("d2", "289", "上海"));
        SwordfishHelper.getClient((short) 2).saveAll(rows);

        assertEquals("上海", AdministrativeDivisionsDao.loadByCityCode("289").cityName);
        assertNull(AdministrativeDivisionsDao.loadByCityCode("999"));
    }

    @Test
    public void savedCitiesReplaceTheOldOnesAndKeepTheirHotFlag() throws Exception {
        YGCity hot = new YGCity();
        hot.id = "c1";
        hot.name = "北京";
        hot.hot = true;
        YGCity other = new YGCity();
        other.id = "c2";
        other.name = "杭州";
        List<YGCity> cities = new ArrayList<>();
        cities.add(hot);
        cities.add(null);
        cities.add(other);
        CityDao.saveCities(cities, null);
        List<YGCity> second = new ArrayList<>();
        second.add(hot);
        CityDao.saveCities(second, null);

        List<YGCity> loaded = CityDao.loadCities();
        assertEquals(1, loaded.size());
        assertEquals(true, loaded.get(0).hot);
    }

    private static YGAdministrativeDivisions division(String id, String cityCode, String cityName) {
        YGAdministrativeDivisions division = new YGAdministrativeDivisions();
        division.id = id;
        division.cityCode = cityCode;
        division.cityName = cityName;
        return division;
    }
}
