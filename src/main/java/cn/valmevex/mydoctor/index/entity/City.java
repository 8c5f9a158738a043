package cn.valmevex.mydoctor.index.entity;

/**
 * A city the user can pick on the index screen.
 */
public class City {

    private String id;
    private String cityname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
