/*
 * Describes a doctor that can be passed between screens as a Parcelable and is also Serializable.
 * writeToParcel and CREATOR move seventeen fields in one fixed order, which must stay identical on
 * both sides. _type, createdAt, phoneNumber, enName, birthday, gender and nationality are not
 * parcelled, so they come back null. getCareerDisplay turns the career string into a bucketed
 * years label.
 */
package cn.valmevex.mydoctor.orders.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Doctor implements Parcelable, Serializable {

    public String id;
    public String _type;
    public String avatar;
    public String createdAt;
    public String desc;
    public String name;
    public String phoneNumber;
    public String special;
    public String star;
    public String enName;
    public String birthday;
    public String gender;
    public String nationality;
    public String career;
    public String totalStar;
    public String starCount;
    public String department;
    public String departmentId;
    public String professionalId;
    /**
     * Written with writeParcelable, so Professional has to implement Parcelable.
     */
    public Professional professional;

    /**
     * Starts as an empty list, so a new object never returns null from getHospitals, though
     * setHospitals may replace it with null.
     */
    private List<Hospital> hospitals = new ArrayList<Hospital>();

    /**
     * nextDate, title and fullTitle are private, unlike the public fields above, and reach other
     * code only through their accessors.
     */
    private String nextDate;
    private String title;//职称
    private String fullTitle;// 全称

    public String getFullTitle() {
        return fullTitle;
    }

    public void setFullTitle(String fullTitle) {
        this.fullTitle = fullTitle;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getTotalStar() {
        return totalStar;
    }

    public void setTotalStar(String totalStar) {
        this.totalStar = totalStar;
    }

    public String getStarCount() {
        return starCount;
    }

    public void setStarCount(String starCount) {
        this.starCount = starCount;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * Returns the held list itself, so changes made by the caller change this doctor.
     */
    public List<Hospital> getHospitals() {
        return hospitals;
    }

    public void setHospitals(List<Hospital> hospitals) {
        this.hospitals = hospitals;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getProfessionalId() {
        return professionalId;
    }

    public void setProfessionalId(String professionalId) {
        this.professionalId = professionalId;
    }

    public Professional getProfessional() {
        return professional;
    }

    public void setProfessional(Professional professional) {
        this.professional = professional;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null career and the literal string "null" both give "5年以下", as does any number below 5,
     * negatives included. Other values go through Integer.parseInt, so non-numeric or padded text
     * throws NumberFormatException.
     */
    public String getCareerDisplay(){
        String  display;
        if(getCareer() == null || "null".equals(getCareer())){
            display = "5年以下";
        }else{
            int c = Integer.parseInt(getCareer());
            if (c < 5) {
                display = "5年以下";
            } else {
                // Integer division rounds down to a multiple of 5: career "12" gives 12 / 5 = 2,
                // times 5 = 10, so "10年以上"; "5" gives "5年以上".
                display = c / 5 * 5 + "年以上";
            }
        }
        return display;
    }

    @Override
    public String toString() {
        // Prints every field, including the seven that a parcel round trip drops, and prints
        // hospitals through the list's own toString.
        return "Doctor{" +
                "id='" + id + '\'' +
                ", _type='" + _type + '\'' +
                ", avatar='" + avatar + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", desc='" + desc + '\'' +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", special='" + special + '\'' +
                ", star='" + star + '\'' +
                ", enName='" + enName + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", nationality='" + nationality + '\'' +
                ", career='" + career + '\'' +
                ", totalStar='" + totalStar + '\'' +
                ", starCount='" + starCount + '\'' +
                ", department='" + department + '\'' +
                ", departmentId='" + departmentId + '\'' +
                ", professionalId='" + professionalId + '\'' +
                ", professional=" + professional +
                ", hospitals=" + hospitals +
                ", nextDate='" + nextDate + '\'' +
                ", title='" + title + '\'' +
                ", fullTitle='" + fullTitle + '\'' +
                '}';
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. createFromParcel reads the same fields in the same
        // sequence, so adding, removing or moving a write without the matching read shifts every
        // later value.
        dest.writeString(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.desc);
        dest.writeString(this.name);
        dest.writeString(this.special);
        dest.writeString(this.star);
        dest.writeString(this.department);
        dest.writeString(this.departmentId);
        // The hospital list sits between departmentId and professionalId, and the reader must
        // consume it at exactly that point.
        dest.writeList(this.hospitals);
        dest.writeString(this.professionalId);
        dest.writeParcelable(this.professional, flags);
        dest.writeString(this.starCount);
        dest.writeString(this.totalStar);
        dest.writeString(this.career);
        dest.writeString(this.nextDate);
        dest.writeString(this.title);
        dest.writeString(this.fullTitle);
    }

    /**
     * Android finds this static CREATOR by name to rebuild Doctor objects. It builds each one with
     * the implicit no-argument constructor and fills the fields directly.
     */
    public static final Parcelable.Creator<Doctor> CREATOR = new Parcelable.Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel source) {
            Doctor mDoctor = new Doctor();
            mDoctor.id = source.readString();
            mDoctor.avatar = source.readString();
            mDoctor.desc = source.readString();
            mDoctor.name = source.readString();
            mDoctor.special = source.readString();
            mDoctor.star = source.readString();
            mDoctor.department = source.readString();
            mDoctor.departmentId = source.readString();
            // A fresh list is made before readList, which adds into the list it is given rather
            // than creating one.
            mDoctor.hospitals = new ArrayList<Hospital>();
            // The class loader here is the anonymous creator's own and is used to resolve the
            // classes of the list elements.
            source.readList(mDoctor.hospitals, this.getClass().getClassLoader());
            mDoctor.professionalId = source.readString();
            // A null professional on the writing side reads back as null.
            mDoctor.professional = source.readParcelable(Professional.class.getClassLoader());
            mDoctor.starCount = source.readString();
            mDoctor.totalStar = source.readString();
            mDoctor.career = source.readString();
            mDoctor.nextDate = source.readString();
            mDoctor.title = source.readString();
            mDoctor.fullTitle = source.readString();

            return mDoctor;
        }

        // newArray only allocates; its slots are null until filled.
        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };


}
