/*
 * Holds one review of a doctor: the reviewer as a User and a userId, the doctor as a Doctor and a
 * doctorId, star and text for both doctor and hospital, and two like fields. All thirteen fields
 * are public, so the getters and setters are an optional path. Nothing is parsed or checked, and
 * the only constructor takes every field.
 */
package cn.valmevex.mydoctor.orders.entity;

import cn.valmevex.mydoctor.main.entity.User;

public class Comment{

    public String id;
    public String _type;
    public String createdAt;
    public Doctor doctor;
    /**
     * Star ratings stay strings, so any numeric use must parse them where they are read.
     */
    public String doctorStar;
    public String doctorDesc;
    /**
     * doctorId is stored apart from doctor, and nothing here keeps the two in agreement.
     */
    public String doctorId;
    public String hospitalStar;
    public String hospitalDesc;
    public User user;
    public String userId;
    /**
     * liked and like are separate strings, and nothing in this class links one to the other.
     */
    public String liked;
    public String like;

    /**
     * Arguments go in field order. Since most are String, swapping two neighbours such as
     * doctorStar and doctorDesc still compiles and silently stores them in the wrong fields.
     */
    public Comment(String id, String _type, String createdAt, Doctor doctor, String doctorStar, String doctorDesc, String doctorId, String hospitalStar, String hospitalDesc, User user, String userId, String liked, String like) {
        this.id = id;
        this._type = _type;
        this.createdAt = createdAt;
        this.doctor = doctor;
        this.doctorStar = doctorStar;
        this.doctorDesc = doctorDesc;
        this.doctorId = doctorId;
        this.hospitalStar = hospitalStar;
        this.hospitalDesc = hospitalDesc;
        this.user = user;
        this.userId = userId;
        this.liked = liked;
        this.like = like;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public String getDoctorStar() {
        return doctorStar;
    }

    public void setDoctorStar(String doctorStar) {
        this.doctorStar = doctorStar;
    }

    public String getDoctorDesc() {
        return doctorDesc;
    }

    public void setDoctorDesc(String doctorDesc) {
        this.doctorDesc = doctorDesc;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getHospitalStar() {
        return hospitalStar;
    }

    public void setHospitalStar(String hospitalStar) {
        this.hospitalStar = hospitalStar;
    }

    public String getHospitalDesc() {
        return hospitalDesc;
    }

    public void setHospitalDesc(String hospitalDesc) {
        this.hospitalDesc = hospitalDesc;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    /**
     * doctor and user are printed through their own toString and string fields in single quotes; a
     * null field prints as null.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "id='" + id + '\'' +
                ", _type='" + _type + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", doctor=" + doctor +
                ", doctorStar='" + doctorStar + '\'' +
                ", doctorDesc='" + doctorDesc + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", hospitalStar='" + hospitalStar + '\'' +
                ", hospitalDesc='" + hospitalDesc + '\'' +
                ", user=" + user +
                ", userId='" + userId + '\'' +
                ", liked='" + liked + '\'' +
                ", like='" + like + '\'' +
                '}';
    }
}
