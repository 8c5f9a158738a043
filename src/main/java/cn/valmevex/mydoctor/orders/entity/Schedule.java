package cn.valmevex.mydoctor.orders.entity;

/**
 * A doctor's bookable day at a hospital and department, as the old API gives it. nextDate is the
 * doctor's next bookable day ("yyyy-MM-dd..."). The local store keeps the plain fields.
 */
public class Schedule {

    private String id;
    private String date;
    private String time;
    private String nextDate;
    private Doctor doctor;
    private Hospital hospital;
    private Department department;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getNextDate() {
        return nextDate;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public Department getDepartment() {
        return department;
    }
}
