/*
 * Caches hospitals, hospital-to-professional links and a two-level professional hierarchy in a
 * local Swordfish database, and reads them back. Hospitals and links are scoped to the city that
 * CityManager reports as selected. Each save method deletes the old rows, drops null entries from
 * the caller's list in place, stamps derived fields, and writes the rest with saveAll.
 * Professionals are grouped by reading back the parent-child relations that flattening wrote.
 * Hospital lookups by professional go through the link table to collect hospital ids, then filter
 * hospitals by those ids and the city. The methods that touch the static database handle call
 * ensureDatabase before using it.
 */
package cn.valmevex.mydoctor.dao;

import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGHospitalProfessional;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.professional.YGProfessionalRelation;
import cn.valmevex.mydoctor.utils.HospitalComparator;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.chinaway.framework.swordfish.Database;
import com.chinaway.framework.swordfish.db.query.ConditionBuilder;
import com.chinaway.framework.swordfish.db.query.Selector;
import com.chinaway.framework.swordfish.exception.DbException;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and work on the single shared database field below.
 */
public class HospitalsProfessionalsDao {

    /**
     * Null until ensureDatabase first runs, then reused by every later call.
     */
    private static Database database;

    /**
     * Replaces the stored hospitals of the selected city with the given list and reports the
     * result through the callback.
     */
    public static void saveHospitals(List<YGHospital> hospitals, RecordCallback recordCallback) {

        ensureDatabase();

        try {
            // The city is read once, so the delete and the stamping below use the same id.
            YGCity selectedCity = CityManager.getInstance().getSelectedCity();

            if (selectedCity != null && !StringUtils2.isNullOrEmpty(selectedCity.id)) {
                // Rows are deleted only when the city already has some; the query runs twice, once
                // for the null check and once for the size.
                if (database.findAll(hospitalQuery(selectedCity)) != null &&
                        database.findAll(hospitalQuery(selectedCity)).size() > 0) {
                    database.delete(YGHospital.class, hospitalCityCondition(selectedCity));
                }

                if (hospitals != null) {
                    // The index advances only past kept items, because removing a null shifts the
                    // next element into slot i. Example: for [A, null, B], A is stamped at 0, the
                    // null at 1 is removed, and B is then stamped at 1.
                    for (int i = 0; i < hospitals.size(); ) {
                        YGHospital hospital = hospitals.get(i);

                        if (hospital != null) {
                            // Stamping the city id lets the city-scoped delete and queries find
                            // these rows later.
                            hospital.cityID = selectedCity.id;
                            hospital.namePinYin = StringUtils2.correctChongqing(hospital.name);
                            i++;
                        } else {
                            hospitals.remove(i);
                        }
                    }
                    // An empty list still reaches saveAll and then onSuccess.
                    database.saveAll(hospitals);
                }

                // onSuccess also fires when hospitals is null, after the city's old rows were
                // deleted, so a null list clears that city.
                if (recordCallback != null) {
                    recordCallback.onSuccess();
                }
            } else {
                // Without a usable selected city, the whole hospital table is cleared instead of
                // one city's rows, and no callback is invoked on this path.
                if (database.findAll(YGHospital.class) != null &&
                        database.findAll(YGHospital.class).size() > 0) {
                    database.deleteAll(YGHospital.class);
                }
            }
        } catch (DbException sqlException) {
            // Failures are printed and reported only through onFailure; nothing is rethrown.
            sqlException.printStackTrace();

            if (recordCallback != null) {
                recordCallback.onFailure();
            }
        }
    }

    /**
     * Replaces the selected city's hospital-professional links, using the same delete, clean,
     * stamp and save steps as saveHospitals.
     */
    public static void saveHospitalProfessionals(List<YGHospitalProfessional> hospitalProfessionals,
            RecordCallback recordCallback) {

        ensureDatabase();

        try {
            YGCity selectedCity = CityManager.getInstance().getSelectedCity();

            if (selectedCity != null && !StringUtils2.isNullOrEmpty(selectedCity.id)) {
                // The check uses professionalCityCondition and the delete uses
                // hospitalCityCondition. Both return cityCondition, so they match the same rows.
                if (database.findAll(hospitalProfessionalQuery(selectedCity)) != null &&
                        database.findAll(hospitalProfessionalQuery(selectedCity)).size() > 0) {
                    database.delete(YGHospitalProfessional.class,
                                                            hospitalCityCondition(selectedCity));
                }

                if (hospitalProfessionals != null) {
                    long current = System.currentTimeMillis();

                    for (int i = 0; i < hospitalProfessionals.size(); ) {
                        YGHospitalProfessional hospitalProfessional = hospitalProfessionals.get(i);

                        if (hospitalProfessional != null) {
                            hospitalProfessional.cityID = selectedCity.id;
                            // The composite id makes one row per hospital, professional and city.
                            // Example: hospital "h1", professional "p2" and city "c3" give
                            // "h1:p2:c3", and the same pair in another city gets a different id.
                            hospitalProfessional.id = hospitalProfessional.hospitalId + ":" +
                                    hospitalProfessional.professionalId + ":" +
                                    hospitalProfessional.cityID;
                            i++;
                        } else {
                            hospitalProfessionals.remove(i);
                        }
                    }

                    // The logged time covers only the stamping loop, not saveAll.
                    LogUtils.verbose("StaticHospitalsProfessionalsDAO", " saveAllHPRelations " +
                            "Cost Time - " + (System.currentTimeMillis() - current));

                    database.saveAll(hospitalProfessionals);
                }

                if (recordCallback != null) {
                    recordCallback.onSuccess();
                }
            } else {
                // With no selected city, every link row is removed, as in saveHospitals.
                if (database.findAll(YGHospitalProfessional.class) != null &&
                        database.findAll(YGHospitalProfessional.class).size() > 0) {
                    database.deleteAll(YGHospitalProfessional.class);
                }
            }
        } catch (DbException sqlException) {
            sqlException.printStackTrace();

            if (recordCallback != null) {
                recordCallback.onFailure();
            }
        }
    }

    /**
     * Replaces all professionals and their relations regardless of city, flattening the parent-sub
     * tree into one list before saving.
     */
    public static void saveProfessionals(List<YGProfessional> professionals, RecordCallback
                                                                                recordCallback) {
        ensureDatabase();

        try {
            // When professionals exist, both tables are cleared here. The next check clears
            // relations left behind when no professionals remained, so both tables start empty
            // either way.
            if (database.findAll(YGProfessional.class) != null &&
                    database.findAll(YGProfessional.class).size() > 0) {
                database.deleteAll(YGProfessional.class);
                database.deleteAll(YGProfessionalRelation.class);
            }

            if (database.findAll(YGProfessionalRelation.class) != null &&
                    database.findAll(YGProfessionalRelation.class).size() > 0) {
                database.deleteAll(YGProfessionalRelation.class);
            }

            if (professionals != null) {
                long current = System.currentTimeMillis();

                // Flattening writes each relation as it is built, so relations reach the database
                // before saveAll writes the professionals. The logged time includes those relation
                // writes.
                List<YGProfessional> list = flattenProfessionals(professionals);

                LogUtils.verbose("StaticHospitalsProfessionalsDAO", " saveAllProfessionals Cost " +
                        "Time - " + (System.currentTimeMillis() - current));

                database.saveAll(list);
            }

            // onSuccess also fires when professionals is null, which leaves both tables empty.
            if (recordCallback != null) {
                recordCallback.onSuccess();
            }
        } catch (DbException sqlException) {
            sqlException.printStackTrace();

            if (recordCallback != null) {
                recordCallback.onFailure();
            }
        }
    }

    // Puts parents and their sub-professionals into one list, saving a parent-child relation for each pair
    private static List<YGProfessional> flattenProfessionals(List<YGProfessional> professionals)
            throws DbException {
        // Each parent's subs are added before the parent itself, so a parent with subs S1 and S2
        // yields S1, S2, P in the result.
        List<YGProfessional> flattenProfessionals = new ArrayList<YGProfessional>();

        // Null parents are removed from the caller's list in place, and the index advances only
        // past kept items.
        for (int i = 0; i < professionals.size(); ) {
            YGProfessional professional = professionals.get(i);

            if (professional == null) {
                professionals.remove(i);
                continue;
            }

            i++;

            // Because i has already been incremented, the fallback rank is the position plus two.
            // The first kept parent with rank 0 gets 2, and the second gets 3.
            if (professional.rank <= 0) {
                professional.rank = i + 1;
            }

            // A parent with subs gets one relation per non-null sub. A parent with no sub list
            // gets a self relation in the else branch, so it still forms its own group in
            // groupRelations.
            if (professional.sub != null && professional.sub.size() > 0) {
                for (int j = 0; j < professional.sub.size(); ) {
                    YGProfessional sub = professional.sub.get(j);

                    if (sub == null) {
                        professional.sub.remove(j);
                        continue;
                    }

                    YGProfessionalRelation relation = new YGProfessionalRelation();
                    // The relation id joins the parent and child ids. Example: parent "10" and
                    // child "11" give "10:11".
                    relation.id = professional.id + ":" + sub.id;
                    relation.parentID = professional.id;
                    relation.childID = sub.id;
                    saveRelation(relation);

                    j++;

                    if (sub.rank <= 0) {
                        // j is already incremented here. The first sub of the first parent (j=1,
                        // i=1) gets (1+1)*1000+1 = 2001, and its second sub gets 3001.
                        sub.rank = (j + 1) * 1000 + i;
                    }

                    // Subs are stored as ordinary professional rows, so they also appear in the
                    // list that buildProfessionalGroups reads back.
                    flattenProfessionals.add(sub);
                }
            } else {
                YGProfessionalRelation relation = new YGProfessionalRelation();
                relation.id = professional.id + ":" + professional.id;
                relation.parentID = professional.id;
                relation.childID = professional.id;
                saveRelation(relation);
            }

            flattenProfessionals.add(professional);
        }

        return flattenProfessionals;
    }

    /**
     * Writes a single relation row. It ensures the database itself, so it also works when called
     * directly.
     */
    public static void saveRelation(YGProfessionalRelation relation) throws DbException {
        ensureDatabase();
        database.save(relation);
    }

    /**
     * Fills the caller's lists with group heads and their groups. It returns 0 only when both
     * lists end up non-empty, and -1 when no city is selected, a read fails or nothing was
     * grouped.
     */
    public static int buildProfessionalGroups(List<YGProfessional> professionals, List<List<YGProfessional>>
            groups) {
        int res = -1;

        ensureDatabase();

        try {
            YGCity selectedCity = CityManager.getInstance().getSelectedCity();

            if (selectedCity != null && !StringUtils2.isNullOrEmpty(selectedCity.id)) {
                // Professionals and relations are read in full, not filtered by city; the city
                // only decides whether grouping runs.
                List<YGProfessional> parents = database.findAll(professionalQuery());
                List<YGProfessionalRelation> relations = database.findAll(professionalRelationQuery());

                // A null argument is replaced with a fresh local list so grouping can proceed, and
                // in that case the caller sees only the return code.
                if (professionals == null) {
                    professionals = new ArrayList<YGProfessional>();
                }

                if (groups == null) {
                    groups = new ArrayList<List<YGProfessional>>();
                }

                if (relations != null && parents != null) {
                    groupRelations(relations, parents, professionals, groups);

                    if (professionals.size() != 0 && groups.size() != 0) {
                        res = 0;
                    }
                }
            }
        } catch (DbException sqlException) {
            sqlException.printStackTrace();
        }

        return res;
    }

    /**
     * Orders professionals by ascending rank and places nulls last.
     */
    private static class ProfessionalRankComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareRanks((YGProfessional) object1, (YGProfessional) object2);
        }

        public int compareRanks(YGProfessional p_1, YGProfessional p_2) {
            int res = 0;

            if (p_1 == null) {
                res = 1;
            } else if (p_2 == null) {
                res = -1;
            } else {
                // With the flatten ranks above, a head at 2 compared with a sub at 2001 gives a
                // negative result, so the head sorts first.
                res = p_1.rank - p_2.rank;
            }

            return res;
        }
    }


    /**
     * Builds one group per relation parent id from the relations and the stored professionals. It
     * appends each group's head to allParent and appends the groups to groups in rank order of
     * their heads.
     */
    private static void groupRelations(List<YGProfessionalRelation> relations, List<YGProfessional> parents, List<YGProfessional> allParent, List<List<YGProfessional>> groups) {
        // Maps each parent id to its distinct member ids, with the parent id first.
        Map<String, List<String>> relationMap = new HashMap<String, List<String>>();
        Map<String, List<YGProfessional>> groupMap = new HashMap<String, List<YGProfessional>>();
        // Sorting by parent id, then child id, keeps each member list in id order. This sorts the
        // caller's relation list in place.
        Collections.sort(relations, new ProfessionalRelationComparator());

        for (int i = 0; i < relations.size(); i++) {
            YGProfessionalRelation relation = relations.get(i);

            if (relation == null ||
                    StringUtils2.isNullOrEmpty(relation.parentID) ||
                    StringUtils2.isNullOrEmpty(relation.childID)) {
                continue;
            }

            List<String> groupParents = null;

            // Example: relations (a,a), (b,c) and (b,d) give a:[a] and b:[b,c,d]. The self
            // relation adds a only once because of the contains checks.
            if (relationMap.containsKey(relation.parentID)) {
                groupParents = relationMap.get(relation.parentID);
            } else {
                groupParents = new ArrayList<String>();
            }

            if (!groupParents.contains(relation.parentID)) {
                groupParents.add(relation.parentID);
            }

            if (!groupParents.contains(relation.childID)) {
                groupParents.add(relation.childID);
            }

            relationMap.put(relation.parentID, groupParents);
        }

        Set<String> parentIDs = relationMap.keySet();
        // A copy is used so that removals do not alter the fetched list. Each professional is
        // removed once claimed, so it joins at most one group, namely the first matching key in
        // HashMap iteration order.
        List<YGProfessional> p_list = new ArrayList<YGProfessional>();
        p_list.addAll(parents);

        for (String parentID : parentIDs) {
            if (StringUtils2.isNullOrEmpty(parentID)) {
                continue;
            }

            List<String> finalizedParents = relationMap.get(parentID);
            List<YGProfessional> finalizedGroupParents = null;

            if (groupMap.containsKey(parentID)) {
                finalizedGroupParents = groupMap.get(parentID);
            } else  {
                finalizedGroupParents = new ArrayList<YGProfessional>();
            }

            // The index advances only when the current professional is kept in p_list.
            for (int i = 0; i < p_list.size(); ) {
                YGProfessional parent = p_list.get(i);

                if (parent == null ||
                        StringUtils2.isNullOrEmpty(parent.id)) {
                    p_list.remove(i);
                    continue;
                }

                // The professional whose id equals the key becomes the group's head and also goes
                // to allParent. Members matched through the relation list join only the group. For
                // b:[b,c,d], b goes to both, while c and d go to the group only.
                if (parent.id.equals(parentID)) {
                    allParent.add(parent);
                    finalizedGroupParents.add(parent);
                    p_list.remove(i);
                } else if (finalizedParents.contains(parent.id)) {
                    finalizedGroupParents.add(parent);
                    p_list.remove(i);
                } else {
                    i++;
                }
            }

            groupMap.put(parentID, finalizedGroupParents);
        }

        // Heads are ordered by rank, and groups are emitted in that order. Entries of allParent
        // with no group, such as any the caller passed in, are skipped.
        Collections.sort(allParent, new ProfessionalRankComparator());

        for (int i = 0; i < allParent.size(); i++) {
            YGProfessional parent = allParent.get(i);

            if (groupMap.containsKey(parent.id)) {
                List<YGProfessional> finalizedGroup = groupMap.get(parent.id);
                // Members are sorted within the group, so a head ranked 2 precedes subs ranked
                // 2001 and 3001.
                Collections.sort(finalizedGroup, new ProfessionalRankComparator());
                groups.add(finalizedGroup);
            }
        }
    }

    /**
     * Orders relations by parent id, then child id. A relation with a null or empty id at the
     * compared level sorts after a valid one.
     */
    private static class ProfessionalRelationComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareRelations((YGProfessionalRelation) object1, (YGProfessionalRelation) object2);
        }

        public int compareRelations(YGProfessionalRelation r_1, YGProfessionalRelation r_2) {
            int res = 0;

            if (r_1 == null || StringUtils2.isNullOrEmpty(r_1.parentID)) {
                res = 1;
            } else if (r_2 == null || StringUtils2.isNullOrEmpty(r_2.parentID)) {
                res = -1;
            } else if (!r_1.parentID.equals(r_2.parentID)) {
                // String comparison is lexicographic, so "10" sorts before "9".
                res = r_1.parentID.compareTo(r_2.parentID);
            } else if (r_1.parentID.equals(r_2.parentID)) {
                if (StringUtils2.isNullOrEmpty(r_1.childID)) {
                    res = 1;
                } else if (StringUtils2.isNullOrEmpty(r_2.childID)) {
                    res = -1;
                } else if (!r_1.childID.equals(r_2.childID)) {
                    res = r_1.childID.compareTo(r_2.childID);
                } else if (r_1.childID.equals(r_2.childID)) {
                    res = 0;
                }
            }

            return res;
        }
    }

    /**
     * Returns every hospital of the selected city. It returns null when no city is selected, and
     * an empty list when the city has no rows.
     */
    public static List<YGHospital> getHospitals(boolean sort) {
        YGCity selectedCity = CityManager.getInstance().getSelectedCity();
        List<YGHospital> hospitals = null;

        if (selectedCity != null && !StringUtils2.isNullOrEmpty(selectedCity.id)) {
            hospitals = queryHospitals(null, selectedCity, sort);
        }

        return hospitals;
    }

    /**
     * Works in two steps: it fetches the links for the professional in the city, then the
     * hospitals named by those links. An empty professionalID makes the link list null, and
     * queryHospitals then falls back to all hospitals of the city.
     */
    public static List<YGHospital> getHospitalsByProfessionalId(String professionalID,
            boolean sort) {
        YGCity selectedCity = CityManager.getInstance().getSelectedCity();
        List<YGHospital> hospitals = null;

        if (selectedCity != null && !StringUtils2.isNullOrEmpty(selectedCity.id)) {
            List<YGHospitalProfessional> hospitalProfessionals = getHospitalProfessionalsByProfessionalId(
                    professionalID, selectedCity);
            hospitals = queryHospitals(hospitalProfessionals, selectedCity, sort);
        }

        return hospitals;
    }

    /**
     * Same two-step lookup as above, but with a list of professionals.
     */
    public static List<YGHospital> getHospitalsByProfessionals(
            List<YGProfessional> professionals,
            boolean sort) {
        YGCity selectedCity = CityManager.getInstance().getSelectedCity();
        List<YGHospital> hospitals = null;

        if (selectedCity != null && !StringUtils2.isNullOrEmpty(selectedCity.id)) {
            List<YGHospitalProfessional> hospitalProfessionals = getHospitalProfessionals(professionals, selectedCity);
            hospitals = queryHospitals(hospitalProfessionals, selectedCity, sort);
        }

        return hospitals;
    }

    /**
     * The result is never null; a failed read leaves it empty. Hospitals are de-duplicated by id,
     * keeping the first occurrence, and are sorted with HospitalComparator only when sort is true.
     */
    public static List<YGHospital> queryHospitals(List<YGHospitalProfessional> hospitalProfessionals, YGCity selectedCity, boolean sort) {
        List<YGHospital> res = new ArrayList<YGHospital>();
        ensureDatabase();

        ConditionBuilder hospitalIdsCondition = buildHospitalIdsCondition(hospitalProfessionals, selectedCity);

        // Falls back to a plain city filter when no id condition was built or it renders blank.
        Selector selector = (hospitalIdsCondition == null
                || StringUtils2.isNullOrEmpty(hospitalIdsCondition.toString().trim())
                ? Selector.from(YGHospital.class).where(cityCondition(selectedCity)) :
                Selector.from(YGHospital.class).where(hospitalIdsCondition));

        try {
            List<YGHospital> hospitals = database.findAll(selector);

            if (hospitals != null) {
                // The set of seen ids drops repeated rows while preserving the database order of
                // first occurrences.
                Set<String> ids = new HashSet<String>();

                for (int i = 0; i < hospitals.size(); i++) {
                    YGHospital hospital = hospitals.get(i);

                    if (!ids.contains(hospital.id)) {
                        ids.add(hospital.id);
                        res.add(hospital);
                    }
                }

                if (sort) {
                    Collections.sort(res, new HospitalComparator());
                }
            }
        } catch (DbException sqlException) {
            sqlException.printStackTrace();
        }

        return res;
    }

    /**
     * Returns null when the id is empty or the read fails; otherwise it returns the links stored
     * for that professional in the city.
     */
    public static List<YGHospitalProfessional> getHospitalProfessionalsByProfessionalId(String professionalID, YGCity selectedCity) {
        List<YGHospitalProfessional> hospitalProfessionals = null;

        if (!StringUtils2.isNullOrEmpty(professionalID)) {
            ensureDatabase();

            ConditionBuilder condition = buildProfessionalIdCondition(professionalID, selectedCity);

            Selector selector = (condition == null
                    || StringUtils2.isNullOrEmpty(condition.toString().trim())
                    ? Selector.from(YGHospitalProfessional.class).where(cityCondition(selectedCity)) :
                    Selector.from(YGHospitalProfessional.class).where(condition));

            try {
                hospitalProfessionals = database.findAll(selector);
            } catch (DbException sqlException) {
                sqlException.printStackTrace();
            }
        }

        return hospitalProfessionals;
    }

    /**
     * Returns null for a null or empty list or a failed read; otherwise it returns the links
     * matched by the condition below.
     */
    public static List<YGHospitalProfessional> getHospitalProfessionals(List<YGProfessional> professionals, YGCity selectedCity) {
        List<YGHospitalProfessional> hospitalProfessionals = null;

        if (professionals != null && professionals.size() > 0) {
            ensureDatabase();

            ConditionBuilder condition = buildProfessionalsCondition(professionals, selectedCity);

            Selector selector = (condition == null
                    || StringUtils2.isNullOrEmpty(condition.toString().trim())
                    ? Selector.from(YGHospitalProfessional.class).where(cityCondition(selectedCity)) :
                    Selector.from(YGHospitalProfessional.class).where(condition));

            try {
                hospitalProfessionals = database.findAll(selector);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return hospitalProfessionals;
    }

    /**
     * Produces professionalId = id AND cityID = city. The city clause uses where when it is the
     * only clause and and otherwise, because the first clause must start the condition.
     */
    private static ConditionBuilder buildProfessionalIdCondition(String professionalID, YGCity selectedCity) {
        ConditionBuilder condition = ConditionBuilder.create();

        boolean conditionNotEmpty = false;

        if (!StringUtils2.isNullOrEmpty(professionalID)) {
            condition.where("professionalId", "=", professionalID);
            conditionNotEmpty = true;
        }

        if (conditionNotEmpty) {
            condition.and("cityID", "=", selectedCity.id);
        } else {
            condition.where("cityID", "=", selectedCity.id);
        }

        return condition;
    }

    /**
     * Adds an "in" clause over the array built from the given list, then the city clause, using
     * the same where-then-and ordering as above.
     */
    private static ConditionBuilder buildProfessionalsCondition(List<YGProfessional> professionals, YGCity selectedCity) {
        ConditionBuilder condition = ConditionBuilder.create();
        boolean conditionNotEmpty = false;

        if (professionals != null && professionals.size() > 0) {
            condition.where("professionalId", "in", professionals.toArray());
            conditionNotEmpty = true;
        }

        if (conditionNotEmpty) {
            condition.and("cityID", "=", selectedCity.id);
        } else {
            condition.where("cityID", "=", selectedCity.id);
        }

        return condition;
    }

    /**
     * Returns null for a null list, which makes callers fall back to a city filter. An empty list
     * yields a city-only condition, and a non-empty one yields id in (distinct ids) AND cityID =
     * city.
     */
    private static ConditionBuilder buildHospitalIdsCondition(List<YGHospitalProfessional> hospitalProfessionals, YGCity selectedCity) {
        ConditionBuilder res = null;

        if (hospitalProfessionals != null) {
            List<String> hospitalIDs = new ArrayList<String>();

            for (YGHospitalProfessional hospitalProfessional : hospitalProfessionals) {
                // The contains check keeps ids distinct in first-seen order; for example, links to
                // h1, h2 and h1 give [h1, h2].
                if (!hospitalIDs.contains(hospitalProfessional.hospitalId)) {
                    hospitalIDs.add(hospitalProfessional.hospitalId);
                }
            }

            res = ConditionBuilder.create();
            boolean conditionNotEmpty = false;

            if (hospitalIDs.size() > 0) {
                res.where("id", "in", hospitalIDs.toArray());
                conditionNotEmpty = true;
            }

            if (conditionNotEmpty) {
                res.and("cityID", "=", selectedCity.id);
            } else {
                res.where("cityID", "=", selectedCity.id);
            }
        }

        return res;
    }

    /**
     * Used by saveHospitals to check whether the city already has rows before deleting.
     */
    public static Selector hospitalQuery(YGCity selectedCity) {
        return Selector.from(YGHospital.class).where(hospitalCityCondition(selectedCity));
    }

    public static Selector hospitalProfessionalQuery(YGCity selectedCity) {
        return Selector.from(YGHospitalProfessional.class).where(professionalCityCondition(selectedCity));
    }

    public static Selector professionalQuery() {
        return Selector.from(YGProfessional.class);
    }

    public static Selector professionalRelationQuery() {
        return Selector.from(YGProfessionalRelation.class);
    }

    /**
     * This and professionalCityCondition both delegate to cityCondition, so hospitals and links
     * are filtered on the same cityID column.
     */
    public static ConditionBuilder hospitalCityCondition(YGCity selectedCity) {
        return cityCondition(selectedCity);
    }

    public static ConditionBuilder professionalCityCondition(YGCity selectedCity) {
        return cityCondition(selectedCity);
    }

    /**
     * selectedCity must be non-null, because its id is read directly; every caller checks this
     * first.
     */
    public static ConditionBuilder cityCondition(YGCity selectedCity) {
        ConditionBuilder res = ConditionBuilder.create();
        res.where("cityID", "=", selectedCity.id);
        return res;
    }

    /**
     * Obtains the client on the first call and caches it in the static field; later calls return
     * without fetching again.
     */
    public static void ensureDatabase() {
        if (database == null) {
            database = SwordfishHelper.getClient((short) 1);
        }
    }
}
