package cn.valmevex.mydoctor.orders.entity;

/**
 * One of the user's appointments as the old API gives it. state is init, request, finish or
 * cancel; time is the part of the day (1 morning, 2 afternoon, 3 evening).
 */
public class MyOrder {

    private String id;
    private String state;
    private String date;
    private String time;
    private String doctorName;
    private String hospitalName;
    private String departmentName;
    private Doctor doctor;
    private Hospital hospital;
    private Department department;

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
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
