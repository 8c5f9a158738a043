/*
 * Stores, reads and removes YGMedicalRecord objects through a client from SwordfishHelper, and
 * turns each loaded record's JSON text fields into lists and objects. Every method that uses the
 * static dao field first calls ensureDao, which fetches the client only once. Reads go through
 * queryRecords or loadRecord and then parseRecordJson, which fills the record in place. Exceptions
 * caught from the client are printed and then reported through onFailure, or turned into an empty
 * list or null.
 */
package cn.valmevex.mydoctor.dao;

import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.model.YGMedicalRecordItem;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicalRecordLoader {


    /**
     * Shared client, null until ensureDao first runs, so callers need no setup step before using
     * this class.
     */
    private static com.chinaway.framework.swordfish.a_2 dao;

    /**
     * Callback for saveRecord and saveRecords; deleteRecord takes the separate RecordListener,
     * which has the same two methods.
     */
    public interface RecordListListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Calls saveRecord once per element, so the listener may get onSuccess once per record. A null
     * or empty list triggers no callback. An exception that escapes saveRecord stops the loop and
     * reports a single onFailure.
     */
    public static void saveRecords(List<YGMedicalRecord> records, RecordListListener listener) {
        ensureDao();
        if (records == null) {
            return;
        }
        try {
            for (int i = 0; i < records.size(); i++) {
                saveRecord(records.get(i), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
    public interface RecordListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * A null record does nothing and fires no callback. Only the client's b_2 exception is caught
     * here; any other exception propagates, which is how saveRecords reports it.
     */
    public static void saveRecord(YGMedicalRecord record, RecordListListener listener) {
        ensureDao();
        if (record != null) {
            try {
                dao.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(record);
                if (listener != null) {
                    listener.onSuccess();
                }
            } catch (com.chinaway.framework.swordfish.b.b_2 ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    }

    public static List<YGMedicalRecord> queryRecords(String userId, String ordeBy, boolean asc) {
        ensureDao();
        List<YGMedicalRecord> records = new ArrayList<YGMedicalRecord>();
        com.chinaway.framework.swordfish.a.c.h condition = buildUserCondition(userId);
        com.chinaway.framework.swordfish.a.c.e query;
        // If the user condition is null or prints as a single space, the query only orders by
        // ordeBy; otherwise it applies the condition before the ordering.
        if (condition == null || " ".equals(condition.toString())) {
            query = com.chinaway.framework.swordfish.a.c.e.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(YGMedicalRecord.class)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(ordeBy, asc);
        } else {
            query = com.chinaway.framework.swordfish.a.c.e.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(YGMedicalRecord.class)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(condition)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(ordeBy, asc);
        }
        try {
            // If the client throws, records keeps the empty list made above, so the caller gets an
            // empty list rather than null.
            records = dao.人之初(query);
        } catch (com.chinaway.framework.swordfish.b.b_2 e) {
            e.printStackTrace();
        }
        return fillRecordList(records);
    }

    public static List<YGMedicalRecord> fillRecordList(List<YGMedicalRecord> records) {
        // Null or empty input gives a fresh empty list; otherwise each record is filled in place
        // and the same list is returned.
        if (records == null || records.size() <= 0) {
            return new ArrayList<YGMedicalRecord>();
        } else {
            for (int i = 0; i < records.size(); i++) {
                parseRecordJson(records.get(i));
            }
            return records;
        }
    }

    /**
     * Each of the three JSON fields is parsed in its own try block, so bad images JSON does not
     * stop items or hospital from being parsed. The record must not be null.
     */
    public static void parseRecordJson(YGMedicalRecord record) {
        String imagesJson = record.imagesJSON;
        if (!StringUtils2.isNullOrEmpty(imagesJson)) {
            try {
                // The list is created before parsing, so malformed JSON leaves images empty rather
                // than null.
                record.images = new ArrayList<String>();
                JSONArray imagesArray = new JSONArray(imagesJson);
                for (int m = 0; m < imagesArray.length(); m++) {
                    record.images.add(imagesArray.get(m).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String itemsJson = record.itemsJSON;
        if (!StringUtils2.isNullOrEmpty(itemsJson)) {
            try {
                record.items = new ArrayList<YGMedicalRecordItem>();
                JSONArray itemsArray = new JSONArray(itemsJson);
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject json = itemsArray.getJSONObject(i);
                    // Each element must be a JSON object that the mapper turns into a
                    // YGMedicalRecordItem; otherwise the exception ends the loop and keeps the
                    // items added so far.
                    YGMedicalRecordItem item = (YGMedicalRecordItem) JsonEntityMapper.jsonToEntityByType(json);
                    record.items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String hostpitalJson = record.hospitalJson;
        if (!StringUtils2.isNullOrEmpty(hostpitalJson)) {
            try {
                JSONObject json = new JSONObject(hostpitalJson);
                // getString throws when _type is missing; that exception is swallowed without
                // printing, and ygHospital is left unchanged.
                String _type = json.getString("_type");
                if (!StringUtils2.isNullOrEmpty(_type) && "Hospital".equals(_type)) {
                    record.ygHospital = (YGHospital) JsonEntityMapper.jsonToEntityByType(json);
                }
            } catch (Exception e) {
            }
        }
        // A record without its own medicalRecordId falls back to id.
        if (StringUtils2.isNullOrEmpty(record.medicalRecordId)) {
            record.medicalRecordId = record.id;
        }
    }


    public static com.chinaway.framework.swordfish.a.c.h buildUserCondition(String userId) {
        com.chinaway.framework.swordfish.a.c.h condition = com.chinaway.framework.swordfish.a.c.h.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        // Double single quotes so the id stays inside the SQL string literal.
        String safeUserId = userId == null ? null : userId.replace("'", "''");
        // Example: userId o'neil gives " userId = 'o''neil'"; a null userId puts the text null
        // between the quotes.
        String con = " userId = '" + safeUserId + "'";
        condition.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$("" + con);
        return condition;
    }


    /**
     * Returns null when the client returns null or throws; a record that is found is parsed before
     * it is returned.
     */
    public static YGMedicalRecord loadRecord(String recordId) {
        ensureDao();
        YGMedicalRecord record = null;
        try {
            record = dao.人之初(YGMedicalRecord.class, recordId);
            if (record != null) {
                parseRecordJson(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            record = null;
        }
        return record;
    }

    public static void deleteRecord(String recordId, RecordListener listener) {
        ensureDao();
        // A null or empty id returns at once, and neither listener method is called.
        if (StringUtils2.isNullOrEmpty(recordId)) {
            return;
        }

        try {
            dao.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(YGMedicalRecord.class, recordId);
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (com.chinaway.framework.swordfish.b.b_2 ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * The client is fetched only while dao is null; later calls reuse it.
     */
    public static void ensureDao() {
        if (dao == null) {
            dao = SwordfishHelper.getClient((short) 1);
        }
    }

}
