package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;
import java.util.List;

/**
 * A medical record. It is kept in the local database and synchronised with the ValmeVex server
 * and OneDrive. The list, hospital and item fields are stored as JSON in imagesJSON, itemsJSON and
 * hospitalJson. medicalRecordId is the id shared by the local, server and OneDrive copies; _type is
 * "MedicalRecord", kept so the JSON the sync services pass around maps back to this class.
 */
public class YGMedicalRecord extends Entity {

    public String medicalRecordId;
    public String userId;
    public YGUser user;
    public String patient;
    public Date date;
    public String hospitalName;
    public YGHospital ygHospital;
    public String hospitalJson;
    public String departmentName;
    public String diseaseName;
    /**
     * -1 when no fee was entered.
     */
    public int fee = -1;
    public String desc;
    public List<String> images;
    public String imagesJSON;
    public List<YGMedicalRecordItem> items;
    public String itemsJSON;
    public boolean isPending;
    /**
     * Id of the record on the ValmeVex server.
     */
    public String mValmeVexServerId;
    public Date createdAt;
    /**
     * When the record was last synchronised; null when it never was.
     */
    public Date synchronousDate;
    /**
     * Sync marks for this record, never null.
     */
    public ServerState serverState = new ServerState();

    /**
     * What the sync has to do with a record on each side: for serverValmeVex 1 upload, 11
     * download; for serverOneDrive 2 upload, 12 download; -1 nothing; 0 not compared yet.
     * JsonEntityMapper loads it by "_type" "MedicalRecord$ServerState", which _type keeps in the
     * JSON the sync services pass around.
     */
    public static class ServerState extends Entity {

        {
            _type = "MedicalRecord$ServerState";
        }
        public int serverValmeVex;
        public int serverOneDrive;
    }
}
