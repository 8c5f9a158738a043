/*
 * Holds one review of a hospital: the reviewer as a User and a userId, the hospital as a Hospital
 * and a hospitalId, star and text for hospital and doctor, and two like fields. It carries doctor
 * star and text but no Doctor object and no doctor id. All fields are public, and the only
 * constructor takes all thirteen in an order that differs from the field order.
 */
package cn.valmevex.mydoctor.orders.entity;

import cn.valmevex.mydoctor.main.entity.User;

public class HosComment {

    public String id;
    public String _type;
    public String createdAt;
    public String doctorStar;
    public String doctorDesc;
    /**
     * hospitalId is stored apart from hospital, and nothing here keeps the two in agreement.
     */
    public String hospitalId;
    /**
     * Ratings are kept as strings, so callers needing numbers must parse them.
     */
    public String hospitalStar;
    public String hospitalDesc;
    public Hospital hospital;
    public User user;
    public String userId;
    /**
     * liked and like are separate strings with no link made between them here.
     */
    public String liked;
    public String like;

    /**
     * Parameters put hospitalDesc before hospitalStar and userId before user, the reverse of the
     * field order. A swapped star and text still compiles unnoticed because both are String; a
     * swapped user pair would not compile, as the types differ.
     */
    public HosComment(String id, String _type, String createdAt, String doctorStar, String doctorDesc, String hospitalId, String hospitalDesc, String hospitalStar, Hospital hospital, String userId, User user, String liked, String like) {
        this.id = id;
        this._type = _type;
        this.createdAt = createdAt;
        this.doctorStar = doctorStar;
        this.doctorDesc = doctorDesc;
        this.hospitalId = hospitalId;
        this.hospitalDesc = hospitalDesc;
        this.hospitalStar = hospitalStar;
        this.hospital = hospital;
        this.userId = userId;
        this.user = user;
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

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalDesc() {
        return hospitalDesc;
    }

    public void setHospitalDesc(String hospitalDesc) {
        this.hospitalDesc = hospitalDesc;
    }

    public String getHospitalStar() {
        return hospitalStar;
    }

    public void setHospitalStar(String hospitalStar) {
        this.hospitalStar = hospitalStar;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public void setHospital(Hospital hospital) {
        this.hospital = hospital;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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
     * Output follows the constructor order, so hospitalDesc prints before hospitalStar and userId
     * before user; hospital and user use their own toString.
     */
    @Override
    public String toString() {
        return "HosComment{" +
                "id='" + id + '\'' +
                ", _type='" + _type + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", doctorStar='" + doctorStar + '\'' +
                ", doctorDesc='" + doctorDesc + '\'' +
                ", hospitalId='" + hospitalId + '\'' +
                ", hospitalDesc='" + hospitalDesc + '\'' +
                ", hospitalStar='" + hospitalStar + '\'' +
                ", hospital=" + hospital +
                ", userId='" + userId + '\'' +
                ", user=" + user +
                ", liked='" + liked + '\'' +
                ", like='" + like + '\'' +
                '}';
    }
}
